/*
 * Runs Netroid's RequestQueue, built as Netroid.init builds it, against an HttpServer on a
 * loopback port that records every request as method, path and User-Agent. setUp draws a 40 by 20
 * red PNG for the image path, then starts the server and the queue. Each test adds requests and
 * waits on a Result listener, whose await pumps the main looper, where answers are delivered. The
 * recorded hits show how many requests actually reached the server, which is how cache hits and
 * retries are told apart from network calls.
 */
package com.yy.caishe.logic.netroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.cache.BitmapImageCache;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The request queue as Netroid.init builds it, against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // several tests in one process: a plain host, not LikeAPP
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetroidTest {
    private HttpServer server;
    private String base;
    /**
     * Filled on server handler threads and read on the test thread, hence the copy-on-write list.
     * Its size is the number of requests the server received.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private byte[] png;
    private RequestQueue queue;
    /**
     * A cached pool, so a /slow handler that is sleeping does not hold up other exchanges. It is
     * shut down with shutdownNow in tearDown.
     */
    private ExecutorService handlers = Executors.newCachedThreadPool();

    @Before
    public void setUp() throws Exception {
        // Encoded losslessly as PNG, so the decode tests get exactly 40 by 20 back.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();

        // Port 0 lets the OS pick a free port, and base is then built from the address actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                // Recorded before any reply, so a request counts even when its handler then sleeps
                // or returns early.
                hits.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("User-Agent"));
                int status = 200;
                String type = "application/json; charset=UTF-8";
                byte[] body;
                // Any other path, such as /fail or /missing.png, falls to the last branch and gets
                // a 500. The error tests rely on this.
                if (path.equals("/img.png")) {
                    type = "image/png";
                    body = png;
                } else if (path.equals("/topic")) {
                    body = "{\"status\":200,\"data\":\"话题\"}".getBytes("UTF-8");
                } else if (path.equals("/broken")) {
                    body = "<html>".getBytes("UTF-8");
                } else if (path.equals("/slow")) {
                    // The 1.5 s sleep outlasts the timeouts the retry test sets. If the thread is
                    // interrupted, the handler returns without sending any reply.
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    body = "{}".getBytes("UTF-8");
                } else {
                    status = 500;
                    body = "{}".getBytes("UTF-8");
                }
                ex.getResponseHeaders().set("Content-Type", type);
                // The body length is known, so it is sent with a fixed Content-Length.
                ex.sendResponseHeaders(status, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.setExecutor(handlers);
        server.start();
        // Tests use this text as the prefix for every URL.
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();

        // as Netroid.init builds it
        queue = new RequestQueue(new BasicNetwork(new HurlStack("Like", null), "UTF-8"), 5,
                new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "caishe"), 50 * 1024 * 1024));
        queue.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges. shutdownNow then
        // interrupts any handler still sleeping.
        server.stop(0);
        handlers.shutdownNow();
    }

    @Test
    public void jsonRequestIsAGetDeliveredOnTheMainThreadAndThenAnsweredFromTheDiskCache() throws Exception {
        Result<JSONObject> first = new Result<>();
        JsonObjectRequest request = new JsonObjectRequest(base + "/topic", null, first);
        // A 20-minute expiry makes the response storable in the DiskCache, which is what answers
        // the second request.
        request.setCacheExpireTime(TimeUnit.MINUTES, 20);
        queue.add(request);
        first.await();
        assertEquals("话题", first.value.getString("data"));
        assertTrue(first.onMainThread);
        // The first request has no cached entry, so it reaches the server as a GET carrying the
        // HurlStack's "Like" agent.
        assertEquals("GET /topic Like", hits.get(0));

        Result<JSONObject> second = new Result<>();
        JsonObjectRequest again = new JsonObjectRequest(base + "/topic", null, second);
        again.setCacheExpireTime(TimeUnit.MINUTES, 20);
        // Same URL and expiry as the first request. hits staying at 1 below shows it was answered
        // from the cache, not the server.
        queue.add(again).shouldCache();
        second.await();
        assertEquals(200, second.value.getInt("status"));
        assertEquals(1, hits.size());
    }

    @Test
    public void imagesAreDecodedScaledCachedAndShown() throws Exception {
        // the app's own request, as HateListAdapter adds it
        Result<Bitmap> full = new Result<>();
        // The app's ImageRequest decodes the full image, 40 by 20, as the next lines check.
        queue.add(new com.yy.caishe.logic.ImageRequest(base + "/img.png", full));
        full.await();
        assertEquals(40, full.value.getWidth());
        assertEquals(20, full.value.getHeight());

        // The memory cache holds 4 × 768 × 1024 = 3,145,728 bytes. buildRequest is overridden so
        // that every load is decoded by ScaleableImageRequest within the requested bounds.
        ImageLoader loader = new ImageLoader(queue, new BitmapImageCache(4 * 768 * 1024)) {
            @Override
            protected Request<Bitmap> buildRequest(String url, int maxWidth, int maxHeight) {
                return new ScaleableImageRequest(url, maxWidth, maxHeight);
            }
        };
        final Bitmap[] scaled = new Bitmap[1];
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                scaled[0] = bitmap;
            }

            @Override
            public void onError(NetroidError error) {
            }
        };
        // Bounds of 10 by 10 on a 40 by 20 image keep the 2:1 ratio. Width is the limit (40 → 10),
        // so height becomes 20 × 10 / 40 = 5, as checked below.
        loader.get(base + "/img.png", listener, 10, 10);
        // The answer arrives only when the main looper runs, which awaitMain does.
        assertNull(scaled[0]);
        awaitMain(scaled);
        assertEquals(10, scaled[0].getWidth());
        assertEquals(5, scaled[0].getHeight());

        // The default and error images are colour resources, so the ColorDrawable's colour shows
        // which of the two is on screen.
        NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
        view.setDefaultImageResId(android.R.color.white);
        view.setErrorImageResId(android.R.color.black);
        view.setImageUrl(base + "/img.png", loader);
        // Right after setImageUrl, only the white default is shown. The loop pumps for up to 5 s
        // until a BitmapDrawable replaces it.
        assertEquals(Color.WHITE, ((ColorDrawable) view.getDrawable()).getColor());
        for (long end = System.currentTimeMillis() + 5000; !(view.getDrawable() instanceof BitmapDrawable)
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The view shows the 40-wide bitmap, not the 10 by 5 one cached for the bounded request.
        assertEquals(40, shown.getWidth());

        int served = hits.size();
        scaled[0] = null;
        // Same URL and bounds as before: the listener is filled before get returns, and the server
        // count stays unchanged, so the answer came from the memory cache.
        loader.get(base + "/img.png", listener, 10, 10);
        assertNotNull(scaled[0]);
        assertEquals(served, hits.size());

        // This path gets a 500, so the view must switch to the black error image. The loop waits
        // for that colour.
        view.setImageUrl(base + "/missing.png", loader);
        for (long end = System.currentTimeMillis() + 5000; !(view.getDrawable() instanceof ColorDrawable
                && ((ColorDrawable) view.getDrawable()).getColor() == Color.BLACK)
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(Color.BLACK, ((ColorDrawable) view.getDrawable()).getColor());
    }

    @Test
    public void failuresReachOnError() throws Exception {
        Result<JSONObject> failing = new Result<>();
        queue.add(new JsonObjectRequest(base + "/fail", null, failing));
        failing.await();
        // The 500 reaches onError with the status in its message after a single request; hits
        // stays at 1.
        assertTrue(failing.error.getMessage().contains("500"));
        assertEquals(1, hits.size());

        Result<JSONObject> broken = new Result<>();
        queue.add(new JsonObjectRequest(base + "/broken", null, broken));
        broken.await();
        // An HTML body cannot be read as JSON, so it fails as a ParseError.
        assertTrue(broken.error instanceof ParseError);

        // Binding to port 0 and then closing the socket yields a port that was just free and now
        // has its socket closed. The request to it must reach onError.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        Result<JSONObject> unreachable = new Result<>();
        queue.add(new JsonObjectRequest("http://" + socket.getInetAddress().getHostAddress() + ":" + closedPort + "/x",
                null, unreachable));
        unreachable.await();
        assertNotNull(unreachable.error);

        // Cleared so the count below covers only the /slow attempts.
        hits.clear();
        Result<JSONObject> slow = new Result<>();
        JsonObjectRequest request = new JsonObjectRequest(base + "/slow", null, slow);
        // A 300 ms timeout with one retry and a 1.0 multiplier gives two attempts, both timing out
        // before the 1.5 s sleep ends. That produces two hits and a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(300, 1, 1.0f));
        queue.add(request);
        slow.await();
        assertTrue(slow.error instanceof TimeoutError);
        assertEquals(2, hits.size());
    }

    /**
     * Runs whatever is due on the main looper, then sleeps 10 ms so the network and server threads
     * can progress. Every wait loop in this class is built on it.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls until slot[0] is set or 5 s have passed. If it is still null, the assertion fails.
     */
    private static void awaitMain(Object[] slot) {
        for (long end = System.currentTimeMillis() + 5000; slot[0] == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(slot[0]);
    }

    /**
     * A Listener that keeps the single answer it receives, either a value or an error, and records
     * whether that answer came on the main thread.
     */
    private static class Result<T> extends Listener<T> {
        T value;
        NetroidError error;
        boolean done;
        boolean onMainThread;

        @Override
        public void onSuccess(T response) {
            value = response;
            finish();
        }

        @Override
        public void onError(NetroidError e) {
            error = e;
            finish();
        }

        private void finish() {
            done = true;
            // Taken at delivery time. The first test requires it to be true.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() {
            // Pumps for up to 10 s. If no answer came, done is still false and the assertion fails
            // with "no answer".
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                idle();
            }
            assertTrue("no answer", done);
        }
    }
}
