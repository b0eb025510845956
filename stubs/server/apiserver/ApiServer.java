/*
 * Stand-in for the app's HTTP back end: one small server for every *.example host the code
 * names (stubs/hosts points them at 127.0.0.1), HTTP on port 80 and HTTPS on 443, on loopback
 * only. The HTTPS key is made at start with the JDK's keytool (its names are the hosts file's),
 * and the trust store holding its certificate is set as javax.net.ssl.trustStore in this JVM.
 * The API itself lives in Backend; this class carries the HTTP side, the images, the miner APK
 * (with Range), the app update package, the guide web page, the report agent's collector, and
 * answers the statistics pings and the install tracker.
 *
 * Start: ApiServer.start() in-process (tests, start command), before the first HTTPS call;
 * or run main() for a server alone. Once per JVM: a second start(), even from another class
 * loader (Robolectric sandbox), finds the running one through the system properties.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer implements HttpHandler {

	/** System property that holds the running server's lookup, shared by all class loaders. */
	private static final String RUNNING = "caishe.apiserver";
	private static final char[] PASSWORD = "changeit".toCharArray();
	static final String MINER_PACKAGE = "com.duowan.android.mminer.test";

	private final Backend backend = new Backend();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final byte[] minerApk = minerApk();
	/** What the report collector received: decoded DataPackages, or the gunzipped bytes. */
	private final List<Object> reports = Collections.synchronizedList(new ArrayList<Object>());
	/** The statistics pings and install tracker calls received: path?query, in arrival order. */
	private final List<String> pings = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[apiserver] listening on 127.0.0.1:80 and :443; trust store "
				+ System.getProperty("javax.net.ssl.trustStore"));
		Thread.currentThread().join();
	}

	/** Starts the server once in this JVM; later calls return at once. */
	public static synchronized void start() throws Exception {
		if (System.getProperties().get(RUNNING) != null) {
			return;
		}
		final ApiServer server = new ApiServer();
		File dir = new File("target", "apiserver");
		dir.mkdirs();
		SSLContext ssl = makeKeys(dir, hostNames());
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "apiserver");
				t.setDaemon(true);
				return t;
			}
		});
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", server);
		https.createContext("/", server);
		http.setExecutor(pool);
		https.setExecutor(pool);
		http.start();
		https.start();
		System.getProperties().put(RUNNING, new Function<String, Object>() {
			@Override
			public Object apply(String query) {
				return server.lookup(query);
			}
		});
	}

	/** The last code texted to this mobile number (registration or password reset), or null. */
	public static String smsCode(String mobile) {
		return (String) ask("sms:" + mobile);
	}

	/** The user a token belongs to, or null when it is unknown or expired (for the signalling stand-in). */
	public static String userIdOfToken(String tokenId) {
		return (String) ask("token:" + tokenId);
	}

	/** Whether the user has put the other on the blacklist (for the signalling stand-in). */
	public static boolean blocked(String userId, String otherId) {
		return (Boolean) ask("black:" + userId + ":" + otherId);
	}

	/** What the report collector kept, in arrival order. */
	@SuppressWarnings("unchecked")
	public static List<Object> reports() {
		return (List<Object>) ask("reports");
	}

	/** The statistics pings and install tracker calls received, as path?query. */
	@SuppressWarnings("unchecked")
	public static List<String> pings() {
		return (List<String>) ask("pings");
	}

	@SuppressWarnings("unchecked")
	private static Object ask(String query) {
		Object running = System.getProperties().get(RUNNING);
		if (running == null) {
			throw new IllegalStateException("ApiServer is not started");
		}
		return ((Function<String, Object>) running).apply(query);
	}

	private Object lookup(String query) {
		if (query.startsWith("sms:")) {
			return backend.smsCode(query.substring(4));
		} else if (query.startsWith("token:")) {
			return backend.userIdOfToken(query.substring(6));
		} else if (query.startsWith("black:")) {
			String[] ids = query.substring(6).split(":");
			return backend.blocked(ids[0], ids[1]);
		} else if (query.equals("reports")) {
			return new ArrayList<Object>(reports);
		} else if (query.equals("pings")) {
			return new ArrayList<String>(pings);
		}
		return null;
	}

	/** Every name in the hosts file the JVM resolves with, for the certificate. */
	private static List<String> hostNames() throws IOException {
		String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < fields.length; i++) {
				names.add(fields[i]);
			}
		}
		return names;
	}

	/** A new self-signed key for all host names, and a trust store with its certificate. */
	private static SSLContext makeKeys(File dir, List<String> names) throws Exception {
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		keys.delete();
		StringBuilder san = new StringBuilder("SAN=dns:" + names.get(0));
		for (int i = 1; i < names.size(); i++) {
			san.append(",dns:").append(names.get(i));
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "apiserver", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=apiserver",
				"-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys.getPath(),
				"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
				.redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keys);
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("apiserver", ks.getCertificate("apiserver"));
		OutputStream os = new FileOutputStream(trust);
		try {
			ts.store(os, PASSWORD);
		} finally {
			os.close();
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("image/")) {
				Backend.Image image = backend.image(path.substring(6));
				if (image == null) {
					send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, image.type, image.bytes);
				}
			} else if (path.equals("client/gameDetail.do")) {
				minerDetail(ex, query);
			} else if (path.equals("client/apk/MMINER.apk")) {
				sendRange(ex, "application/vnd.android.package-archive", minerApk);
			} else if (path.equals("version/caishe.apk")) {
				sendRange(ex, "application/vnd.android.package-archive", backend.releaseApk());
			} else if (path.equals("guide/welcome.html")) {
				send(ex, 200, "text/html;charset=UTF-8", backend.guidePage(query).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("data.do")) {
				collect(ex, body);
			} else if (path.equals("static/log.gif") || path.equals("sdk/install.do")) {
				pings.add(path + "?" + ex.getRequestURI().getRawQuery());
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				Backend.Upload file = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, query);
				Object reply = backend.handle(path, query, file);
				if (reply == null) {
					send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The miner app's details, top-level JSON without an envelope, as MinerProxy reads them. */
	private void minerDetail(HttpExchange ex, Map<String, String> query) throws IOException {
		if (!"MMINER".equals(query.get("game"))) {
			send(ex, 404, "text/plain", "no such game".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("apkUrl", "http://games.example/client/apk/MMINER.apk");
		detail.put("packageName", MINER_PACKAGE);
		detail.put("apkCodeVersion", 1);
		detail.put("apkSize", (long) minerApk.length);
		send(ex, 200, "application/json;charset=UTF-8", gson.toJson(detail).getBytes(StandardCharsets.UTF_8));
	}

	/** The report agent's POST: gzip(DataPackage) kept decoded once ReportProtoc is built, else as bytes. */
	private void collect(HttpExchange ex, byte[] body) throws IOException {
		byte[] raw;
		try {
			raw = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
		} catch (IOException e) {
			send(ex, 400, "text/plain", "not gzip".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object kept = raw;
		try {
			Class<?> pkg = Class.forName("com.yy.sdk.report.entity.ReportProtoc$DataPackage");
			kept = pkg.getMethod("parseFrom", byte[].class).invoke(null, (Object) raw);
		} catch (ClassNotFoundException e) {
			// without ReportProtoc on the class path the bytes are kept as they came

		} catch (InvocationTargetException e) {
			send(ex, 400, "text/plain", "not a DataPackage".getBytes(StandardCharsets.UTF_8));
			return;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
		reports.add(kept);
		send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	/** A whole body (200) or, for "Range: bytes=a-[b]", its part (206), as the APK downloads need. */
	private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, bytes);
			return;
		}
		String[] ends = range.substring(6).split("-", -1);
		long from = ends[0].isEmpty() ? 0 : Long.parseLong(ends[0].trim());
		long to = ends[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(ends[1].trim()), bytes.length - 1);
		if (from >= bytes.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(bytes, (int) from, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		send(ex, 206, type, part);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return query;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The uploaded file: the first file part of a multipart body (its other parts join the
	 * query), or a non-multipart body taken whole. Null when nothing was sent.
	 */
	private static Backend.Upload upload(String type, byte[] body, Map<String, String> query) {
		if (body.length == 0) {
			return null;
		}
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return new Backend.Upload(body);
		}
		byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		Backend.Upload file = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2; // the CRLF before the delimiter
				byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				if (head.contains("filename=")) {
					if (file == null && content.length > 0) {
						file = new Backend.Upload(content);
					}
				} else {
					int n = head.indexOf("name=\"");
					if (n >= 0) {
						query.put(head.substring(n + 6, head.indexOf('"', n + 6)), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The miner app's package as this server hands it out: a zip naming its package. */
	private static byte[] minerApk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + MINER_PACKAGE + "\" android:versionCode=\"1\"/>\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
