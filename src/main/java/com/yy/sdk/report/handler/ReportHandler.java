/*
 * Collects analytics sessions and their events into one serialized DataPackage kept in a single
 * local file, and uploads that package as a gzip-compressed protobuf body over HTTP POST. Callers
 * first make Event objects with buildEvent. They then pass those events with their SessionData to
 * update, which reads the file, merges the events into the session message with the same session
 * id (or appends a new message) and rewrites the whole file. doReport reads the same file through
 * getDatas, posts it, and deletes the file only after a 200 status, so data survives a failed
 * upload. All state is static and shared, so build must run first to set the context, file path,
 * device id and toast handler that the other methods use.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.ReportProtoc.DataPackage;
import com.yy.sdk.report.entity.ReportProtoc.Event;
import com.yy.sdk.report.entity.ReportProtoc.KeyValue;
import com.yy.sdk.report.entity.ReportProtoc.SessionData;
import com.yy.sdk.report.entity.ReportProtoc.SessionMessage;
import com.yy.sdk.report.interf.IAnalyseAgent;
import com.yy.sdk.report.utils.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**数据上报.
 *
 */
public class ReportHandler {
	/**
	 * Formats event times as a 14-digit local timestamp, year first and down to the second.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	private static Context mContext;
	/**
	 * The single data file that every read, rewrite and delete in this class goes through.
	 */
	private static File mPath;
	private static ReportHandler mReportManager;
	private static String androidId;
	private static ErrorToastHandler mHandler;
	/**
	 * Location strings are added to a session's ext list only while non-null, and only at the next
	 * addExt call.
	 */
	private static String longitude;
	private static String latitude;
	private static final String TAG = "ReportManager";
	/**
	 * Package prefixes accepted while deserializing the data file: the report entity classes, the
	 * protobuf runtime and core java classes.
	 */
	private static final String[] DATA_CLASS_PREFIXES = {
			"com.yy.sdk.report.entity.", "com.google.protobuf.",
			"java.lang.", "java.util." };

	/**
	 * The returned stream rejects any class that isDataClass does not accept, and throws
	 * InvalidClassException before that class is resolved. The caller owns the stream and must
	 * close it.
	 */
	private static ObjectInputStream openDataStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isDataClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"unexpected class in report data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Array descriptors are unwrapped before the prefix test. For example, "[[Ljava.lang.String;"
	 * strips to dims 2 and "Ljava.lang.String;", then to "java.lang.String", which matches the
	 * java.lang. prefix.
	 */
	private static boolean isDataClass(String name) {
		String n = name;
		int dims = 0;
		while (n.startsWith("[")) {
			n = n.substring(1);
			dims++;
		}
		if (dims > 0) {
			// A single character left after the brackets is a primitive element type, such as "[B"
			// for a byte array, so it is accepted without a prefix test.
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		// Names of classes that are not arrays reach this loop unchanged.
		for (String prefix : DATA_CLASS_PREFIXES) {
			if (n.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first call creates the instance and the error toast handler; later calls ignore their
	 * context and return the same instance.
	 */
	public static ReportHandler build(Context context) {
		if (mReportManager == null) {
			mReportManager = new ReportHandler(context);
			mHandler = new ErrorToastHandler();
		}
		return mReportManager;
	}

	/**
	 * Every field written here is static, so constructing another instance directly replaces the
	 * context, device id and path used by all the static methods.
	 */
	public ReportHandler(Context context) {
		mContext = context;
		androidId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		mPath = null;

		try {

			// The data file is report_pas.db in the app's files directory; if that lookup throws,
			// a fixed path on external storage is used instead.
			mPath = new File(context.getFilesDir().getAbsolutePath()
					+ File.separator + "report_pas.db");
		} catch (Exception e) {

			mPath = new File("/sdcard/" + File.separator + "report_pas.db");
		}
		if (!mPath.exists() && mPath.canWrite()) {
			mPath.mkdir();
		}
	}

	/**上报到服务器，成功后删除本地数据文件
	 *
	 * @return : boolean 上报结果
	 *
	 */
	public synchronized static boolean doReport() {

		boolean result = false;
		// getDatas returns null when the file is missing, unreadable or holds no session messages,
		// so nothing is sent and the result stays false.
		DataPackage dataPackage = getDatas();

		if (dataPackage != null) {
			byte[] content = gzip(dataPackage.toByteArray());
			// Any status other than 200 counts as failure, including the -1 returned for local
			// errors, and the file is kept for the next attempt.
			if (httpPostRequest(content) == 200) {
				result = true;
			} else {
				result = false;
			}
			ReportLog.d("report result: %s ", String.valueOf(result)
					+ "; content-lenght:" + content.length);

			if (result) {
				// Deleting the file drops every stored session at once, so the next update starts
				// a fresh file through create.
				if (mPath.exists()) {
					mPath.delete();
				}
				Debug.debug(dataPackage.toString());
				ReportLog.d("remove db file: %s ",
						String.valueOf(mPath.exists()));
			}
		}
		return result;
	}

	/**依据SessionId作为主键，更新事件列表
	 *
	 * @param session
	 * @param event
	 * @return : void
	 *
	 */
	public synchronized static void update(SessionData session, Event... event) {
		long start = System.currentTimeMillis();
		ReportLog.d("start times %s ", String.valueOf(start));
		ObjectInputStream ois = null;
		debugAssert(session);
		try {

			DataPackage dPackage = null;

			Object obj = null;
			// With no file yet, dPackage is still null, so create writes a package that holds only
			// this session.
			if (!mPath.exists()) {
				// 创建session
				create(dPackage, session, event);
				return;
			}

			ois = openDataStream(mPath);
			try {
				obj = ois.readObject();
			} catch (Exception e) {
				create(dPackage, session, event);
			}
			try {
				long d = System.currentTimeMillis();
				ReportLog.d("duration opration file times %s ", String.valueOf(d - start));
				// Protobuf messages are immutable, so the package is copied into a builder, where
				// one entry can be replaced by index.
				dPackage = (DataPackage) obj;
				List<SessionMessage> list = dPackage.getSessionMessageList();
				DataPackage.Builder ob = DataPackage.newBuilder();
				ob.mergeFrom(dPackage);
				System.out.println("count:" + ob.getSessionMessageCount());
				boolean isExist = false;
				// Linear scan by session id; only the first match is updated. Its existing events
				// are kept, the new ones are appended after them, and its session data is replaced
				// by a fresh addExt result.
				for (int i = 0; i < list.size(); i++) {
					SessionMessage.Builder sb = SessionMessage.newBuilder();
					SessionMessage data = list.get(i);
					if (data.getSessionData().getSessionId()
							.equals(session.getSessionId())) {
						isExist = true;
						sb.mergeFrom(data);
						sb.setSessionData(addExt(session));
						if (event != null) {
							sb.addAllEvent(Arrays.asList(event));
						}
						ReportLog.d("after add: %s event size: %s ", sb.getEventCount(), event.length);
						data = sb.build();
						// Index i is valid in the builder because the builder was merged from the
						// same package the list came from.
						ob.setSessionMessage(i, data);
						dPackage = ob.build();
						// The whole package is rewritten, not just the changed session.
						save(dPackage);
						ReportLog.d("update session message success.");
						break;
					}
				}

				// With no matching id, create merges the package read here and appends a new
				// session message at the end.
				if (!isExist) {
					create(dPackage, session, event);
				}

				ReportLog.d("add a new session message success.");
				ReportLog.d("update session :\n %s", dPackage.toString());
				ReportLog.d("duration pbuf times %s ", String.valueOf(System.currentTimeMillis() - d));
				ReportLog.d("duration total times %s ", String.valueOf(System.currentTimeMillis() - start));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 添加IMEI、Mac地址、androidId,position等信息
	 *
	 * @return : SessionData
	 *
	 */
	private static SessionData addExt(SessionData session) {
		// Works on a copy of the session and adds the imei, mac and androidId entries; a null imei
		// or mac is stored as an empty string.
		SessionData.Builder sbuilder = SessionData.newBuilder();
		sbuilder.mergeFrom(session);

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// android要求取得IMEI时需要添加权限：<uses-permission
		// android:name="android.permission.READ_PHONE_STATE" />
		String imei = telephonyManager.getDeviceId();
		// One KeyValue builder is reused; each build() takes a snapshot, so changing the key and
		// value afterwards does not alter entries already added.
		KeyValue.Builder kvBuilder = KeyValue.newBuilder();
		kvBuilder.setKey("imei");
		kvBuilder.setValue(imei == null ? "" : imei);
		sbuilder.addExt(kvBuilder.build());

		// 获取MAC地址需要添加相关权限 ACCESS_WIFI_STATE 或者 CHANGE_WIFI_STATE
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		kvBuilder.setKey("mac");
		String mac = info.getMacAddress();
		kvBuilder.setValue(mac == null ? "" : mac);
		sbuilder.addExt(kvBuilder.build());

		kvBuilder.setKey("androidId");
		kvBuilder.setValue(androidId);
		sbuilder.addExt(kvBuilder.build());
		// Empty required fields only trigger a toast with a numeric code; the session is still
		// returned and stored.
		if (TextUtils.isEmpty(session.getSessionId())) {
			mHandler.toast(mContext, 3);
		}

		if (TextUtils.isEmpty(session.getDty())) {
			mHandler.toast(mContext, 4);
		}

		if (TextUtils.isEmpty(sbuilder.getPro())) {
			mHandler.toast(mContext, 1);
		}

		if (TextUtils.isEmpty(sbuilder.getCha())) {
			mHandler.toast(mContext, 5);
		}

		if (TextUtils.isEmpty(sbuilder.getRso())) {
			mHandler.toast(mContext, 6);
		}

		if (longitude != null) {
			kvBuilder.setKey("longitude");
			kvBuilder.setValue(longitude);
			sbuilder.addExt(kvBuilder.build());
		}

		if (latitude != null) {
			kvBuilder.setKey("latitude");
			kvBuilder.setValue(latitude);
			sbuilder.addExt(kvBuilder.build());
		}

		return sbuilder.build();
	}

	/**
	 * dPackage serves only as the base to merge from; the new message always goes last, and the
	 * file is overwritten with the full result.
	 */
	private static void create(DataPackage dPackage, SessionData session,
							   Event... event) {

		ObjectOutputStream oos = null;
		debugAssert(session);
		try {

			DataPackage.Builder dBuilder = DataPackage.newBuilder();
			if (dPackage != null) {
				dBuilder.mergeFrom(dPackage);
			}

			SessionMessage.Builder sBuilder = SessionMessage.newBuilder();
			sBuilder.setSessionData(addExt(session));
			// A varargs call with no events passes an empty array, so this adds nothing in that
			// case rather than skipping.
			if (event != null) {
				sBuilder.addAllEvent(Arrays.asList(event));
			}
			dBuilder.addSessionMessage(sBuilder.build());
			dPackage = dBuilder.build();
			oos = new ObjectOutputStream(new FileOutputStream(mPath));
			oos.writeObject(dPackage);
			oos.flush();
			ReportLog.d("create session :\n %s", dPackage.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param session
	 */
	private static void debugAssert(SessionData session) {
		// 系统关键字段判空
		if (TextUtils.isEmpty(session.getDty())
				|| TextUtils.isEmpty(session.getSessionId())) {
            // Reached only when dty or session id is empty. The break after the first entry means
            // only one registered agent receives onError, and none does when no agents are
            // registered.
            Set<java.util.Map.Entry<Integer, IAnalyseAgent>> agents = YYAnalyseProxy
                    .getAgents();
            if (agents.size() != 0) {
                Iterator<java.util.Map.Entry<Integer, IAnalyseAgent>> it = agents
                        .iterator();
                while (it.hasNext()) {
                    java.util.Map.Entry<Integer, IAnalyseAgent> entry = it.next();
                    IAnalyseAgent agent = entry.getValue();
                    agent.onError("report error", "上报字段异常",
                            session.toString());
                    break;
                }
            }
		}
	}

	/**更新存储在数据库里面的数据
	 *
	 * @param ob
	 * @return : void
	 *
	 */
	private static void save(DataPackage ob) {
		// Replaces the file's contents with the given package. Write errors are only printed, so
		// the caller cannot tell that the save failed.
		ObjectOutputStream oos = null;
		try {
			try {
				oos = new ObjectOutputStream(new FileOutputStream(mPath));
				oos.writeObject(ob);
				oos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**从数据库中获取所有的上报的事件
	 *
	 * @return : DataPackage
	 *
	 */
	public synchronized static DataPackage getDatas() {
		ObjectInputStream ois = null;
		DataPackage mDataPackage = null;
		try {
			try {
				// Any read failure, including a missing file or a class rejected by
				// openDataStream, is logged as no data and leaves the result null.
				ois = openDataStream(mPath);
				Object obj = ois.readObject();
				if (obj != null) {
					mDataPackage = (DataPackage) obj;
				}
			} catch (Exception e) {
				ReportLog.e("no datas left in database.");
			}
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A package without session messages is treated the same as no data, so doReport skips the
		// upload.
		if (mDataPackage == null
				|| mDataPackage.getSessionMessageList() == null
				|| mDataPackage.getSessionMessageList().size() == 0) {
			mDataPackage = null;
		}
		return mDataPackage;
	}

	/**将上报数据进行压缩
	 *
	 * @param primBytes
	 * @return : byte[]
	 *
	 */
	public static byte[] gzip(byte[] primBytes) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bts = null;
		try {
			// The gzip stream must be closed before toByteArray so that the trailer is written; on
			// IOException the method returns null.
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(primBytes);
			gzip.close();
			bts = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bts;
	}

	/**Http上报数据
	 *
	 * @param content
	 * @return : int
	 *
	 */
	private static int httpPostRequest(byte[] content) {

        if (Debug.debugMode) {
            ReportLog.d(TAG, "httpPostRequest content is: %s", content);
        }

		HttpParams httpParams = new BasicHttpParams();
		// The 20000 ms limit is applied as the connection timeout.
		final int socketTimeout = 20000; // 20秒
		HttpConnectionParams.setConnectionTimeout(httpParams, socketTimeout);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(
				"http://stat.report.example/data.do?__yafm=pbgzip");
		try {
			httpPost.setEntity(new ByteArrayEntity(content));
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks local failures, so callers can tell them apart from any real HTTP status.
			return -1;
		}
		HttpResponse response;
		try {
			response = client.execute(httpPost);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// The status code is returned unchanged; doReport treats only 200 as success.
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * @param session
	 * @param context
	 * @param eid
	 * @param eventDesc
	 * @param duration
	 * @param num
	 * @param ext
	 * @return
	 */
	public static Event buildEvent(SessionData session, Context context,
								   String eid, String eventDesc, long duration, int num, ExtraInfo... ext) {

		// The act is fixed to "/event", ati is the current time, dty and sessionId are copied from
		// the session, and dur is the decimal form of duration. For example, 1500 becomes "1500".
		debugAssert(session);
		Event.Builder ebuilder = Event.newBuilder();
		ebuilder.setAct("/event");
		ebuilder.setAti(sdf.format(new Date()));
		ebuilder.setDty(session.getDty());
		ebuilder.setDur(String.valueOf(duration));
		ebuilder.setEid(eid);
		if (!TextUtils.isEmpty(eventDesc)) {
			ebuilder.setEidDesc(eventDesc);
		}
		ebuilder.setSessionId(session.getSessionId());

		// num is set only when positive, and the required-field toasts fire only in that case.
		if (num > 0) {
			ebuilder.setNum(String.valueOf(num));
			if (TextUtils.isEmpty(eid)) {
				mHandler.toast(mContext, 2);
			}
			if (TextUtils.isEmpty(session.getSessionId())) {
				mHandler.toast(mContext, 3);
			}

			if (TextUtils.isEmpty(session.getDty())) {
				mHandler.toast(mContext, 4);
			}
		}

		KeyValue k = null;
		if (ext != null) {
			for (ExtraInfo extraInfo : ext) {

				// "content" values are URL-encoded as UTF-8, so "a b" becomes "a+b". "contentId"
				// values are stored as given, and any other pair is added as an ext entry only
				// when both its key and value are non-empty.
				if (extraInfo.getKey().equals("content")) {

					try {
						ebuilder.setContent(URLEncoder.encode(extraInfo
								.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (extraInfo.getKey().equals("contentId")) {

					ebuilder.setContentid(extraInfo.getValue());
				} else {

					KeyValue.Builder kb = KeyValue.newBuilder();
					if (!TextUtils.isEmpty(extraInfo.getValue())
							&& !TextUtils.isEmpty(extraInfo.getKey())) {
						kb.setKey(extraInfo.getKey());
						kb.setValue(extraInfo.getValue());
						k = kb.build();
						ebuilder.addExt(k);
					}
				}
			}
		}
		return ebuilder.build();
	}

	/**
	 * Takes effect the next time addExt runs, which happens during update, not when an event is
	 * built.
	 */
	public static void setLongitude(String longitude) {
		ReportHandler.longitude = longitude;
	}

	public static void setLatitude(String latitude) {
		ReportHandler.latitude = latitude;
	}

	/**
	 * Reads the first line of config.txt on external storage. A line containing "true" turns on
	 * debug mode and logging, and any other non-empty line turns them off; for example, "false"
	 * disables both. An empty line leaves the current setting as it is.
	 */
	public static void setDebugMode() {
		File configFile = new File("/sdcard/" + File.separator + "config.txt");
		if (configFile.exists() && configFile.canRead()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(configFile));
				String value = br.readLine().trim();
				Log.d("debug", "debug value ->" + value);
				if (!TextUtils.isEmpty(value)) {
					Debug.debugMode = value.contains("true");
					ReportLog.setLogEnable(Debug.debugMode);
					Log.d("debug", "debug value set : " + Debug.debugMode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("debug", configFile.getAbsolutePath()
					+ " not exist. you can write a "
					+ "string of 'true' to this file, then use the command of adb to push the file into the root dir of '/sdcard/' to open debug mode.");
		}
	}
}
