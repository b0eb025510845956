/*
 * Drives the app inside Robolectric the way the job tests need. startApp builds the launcher
 * activity after preparing the host. The click, type, tap and swipe helpers act on views, and most
 * of them then run the main looper so that posted work happens. Every wait goes through waitUntil,
 * which alternates idling the main looper with polling a Condition until a 30 s deadline. View
 * lookups walk the window's view tree depth first and skip any subtree that is not VISIBLE. A
 * second group makes plain HTTP calls to the back end, as another client would, to set up users,
 * topics, comments and articles.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.AdjustPhotoActivity;
import com.yy.caishe.ui.SignLoginActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the job tests share: the app started as the start command starts it, a user's typing,
 * clicks and waits, and what a screen shows.
 */
public final class Ui {
    /**
     * The deadline used by every waitUntil call: 30000 ms, so a wait polls about 600 times at 50
     * ms apart before it fails.
     */
    private static final long WAIT_MS = 30000;

    /**
     * Polled by waitUntil right after the main looper has run, so it can read views and app state
     * that the app's callbacks have just changed.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Ui() {
    }

    /** The host's part, then the launcher activity, as the start command does. */
    public static MainActivity startApp() throws Exception {
        // The host is prepared before the activity is built, so anything onCreate needs from it is
        // already in place. setup() then takes MainActivity through create, start and resume.
        Host.prepare(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper (the app's callbacks) until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, Condition condition) {
        // The deadline is fixed once at entry. Time spent inside idle() and holds() counts against
        // it as well.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // Runs every task that is due on the main looper. This is how results that background
            // threads post back reach the UI before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // This is checked only after the condition, so a condition that holds on the last pass
            // still succeeds. fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives background threads, such as network calls, time to finish before the next
                // idle and check.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed, which would
                // leave the loop spinning until the deadline.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity's window shows the text. */
    public static void waitForText(final Activity activity, final String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // Only the activity's own window is searched, so text shown in a dialog, toast or
                // popup, each of which has a separate window, is never found here.
                return viewWithText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** Waits until the activity's window no longer shows the text. */
    public static void waitUntilGone(final Activity activity, final String text) {
        waitUntil("\"" + text + "\" gone", new Condition() {
            @Override
            public boolean holds() {
                // A view that is present but not VISIBLE counts as gone, because viewWithText
                // skips it.
                return viewWithText(activity.getWindow().getDecorView(), text) == null;
            }
        });
    }

    /** The visible texts under root, in layout order. */
    public static List<String> texts(View root) {
        // For example, a layout holding a label "Name" above an EditText holding "Bo" gives
        // ["Name", "Bo"].
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so the children of a hidden group are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews, so typed input and button labels are collected too.
        // TextViews with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Pre-order walk: a group's own text, if it has any, comes before its children's texts, in
        // child index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible TextView under root whose text contains text, or null. */
    public static TextView viewWithText(View root, String text) {
        // Visibility is checked on each view as the walk reaches it, so anything under a hidden
        // ancestor is never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // This is a substring match, so "Sign" finds a view showing "Sign in". An empty text
        // matches the first visible TextView of any kind.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first: the first match in child order wins, even if a later match is the
                // exact text.
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with the id that the user sees (another, in a hidden tab, may come first). */
    public static void clickShown(Activity activity, int id) {
        // Unlike findViewById, which returns the first view with the id whether or not it is
        // hidden, shown() skips every subtree that is not VISIBLE.
        View view = shown(activity.getWindow().getDecorView(), id);
        // performClick returns false when no OnClickListener ran, so a view with the id that has
        // no listener also fails the test.
        if (view == null || !view.performClick()) {
            fail("no shown clickable view " + activity.getResources().getResourceEntryName(id));
        }
        // Runs whatever the click posted to the main looper before returning, so the caller sees
        // its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same depth-first, visibility-pruned walk as viewWithText, but it matches on id instead of
     * text.
     */
    private static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a toast with the text has been shown. */
    public static void waitForToast(final String text) {
        waitUntil("a toast \"" + text + "\"", new Condition() {
            @Override
            public boolean holds() {
                // showedToast checks the toasts recorded since the last reset, not just the one
                // currently on screen.
                return ShadowToast.showedToast(text);
            }
        });
        // Clearing the record means a later wait for the same text needs a new toast. Without it,
        // the old toast would satisfy that wait at once.
        ShadowToast.reset();
    }

    /**
     * The user picks a picture in the album that the screen's photo menu opens: a small PNG
     * written to the file is the album's answer, and the crop screen that the app then opens is
     * saved as it is; its result goes back to the screen.
     */
    public static void pickImage(Activity screen, File image) throws Exception {
        // The file must exist before the album answer is delivered, because the app reads it
        // through the Uri. Its pixels do not matter to these tests.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
        // The photo menu is the most recent popup window the app showed. Clicking its item1 makes
        // the screen start the album activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item1).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        // Robolectric finds the request code from the intent the screen started for a result, then
        // calls the screen's onActivityResult with RESULT_OK and the file's Uri.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Handling the album result makes the screen start the crop screen, which next builds and
        // resumes.
        AdjustPhotoActivity crop = next(screen, AdjustPhotoActivity.class);
        click(crop, R.id.adjust_view_save_btn);
        // Separately built activities do not pass results to each other. The crop screen's result
        // code and intent are therefore handed back by hand, with the intent it was built from
        // identifying the request.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The list row (a direct child of a list or gallery) that shows the text, in the activity's window. */
    public static View row(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        // Climbs from the matching text view until its parent is an AdapterView; ListView and
        // Gallery both qualify. The row is therefore the adapter's item view, not the inner
        // TextView.
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            // At the top of the tree the parent is not a View, so the walk ends with null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            // fail throws, so the method returns only a row that is really a child of an
            // AdapterView.
            fail("no list row shows \"" + text + "\"");
        }
        return view;
    }

    /** Taps the list row that shows the text, as the user would. */
    public static void tapRow(Activity activity, String text) {
        View view = row(activity, text);
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // The adapter position can differ from the child index once the list has scrolled, so it
        // is asked of the list rather than counted.
        int position = list.getPositionForView(view);
        // Calls the list's OnItemClickListener with the row, its position and the adapter's id for
        // that position, as a real tap would.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragging the row leftwards across the list, from x 300 to 100. */
    public static void swipeLeft(ListView list, View row) {
        // getTop is relative to the list, the row's parent, so y is the row's vertical middle in
        // the list's coordinates, the frame touch events use.
        float y = row.getTop() + row.getHeight() / 2f;
        // All four events share this down time and follow at 20 ms steps. The finger moves from x
        // 300 through 250 to 100, 200 px to the left in all.
        long t = SystemClock.uptimeMillis();
        // The events go straight to the list's touch handling. No looper idle follows, so work
        // that the gesture posts runs only at the next idle or wait.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /**
     * Takes findViewById's first view with the id, hidden or not, and casts it to EditText.
     * setText fires any TextWatchers, but the main looper is not idled afterwards.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Unlike clickShown, this takes the first view with the id even when it is hidden, for screens
     * with no duplicate ids.
     */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null || !view.performClick()) {
            fail("no clickable view " + activity.getResources().getResourceEntryName(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created, resumed and focused as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken once. Falling back to the application covers activities started from the app
        // context.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // When nothing was started the message reads "got null". Otherwise it names the intent
        // that did start.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Focus is given after resume, so code that waits for window focus runs before the
        // activity is returned.
        return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
    }

    /** Waits until the given activity starts another, then returns it as next does. */
    public static <T extends Activity> T waitForNext(final Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // peek leaves the intent in place for next to take. It looks only at from's own
                // list, while next also checks the application's.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, expected);
    }

    /** Calls the stand-in back end as another client would (for a second user, say). */
    public static String call(String url) throws Exception {
        // A plain GET. getInputStream throws for an HTTP error status, so a failing call fails the
        // test.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        try {
            // The whole response body is read and decoded as UTF-8 text.
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** Registers an e-mail account at the back end as another client would. */
    public static void register(String email, String nickname, String password) throws Exception {
        // Each parameter is URL-encoded. The reply is ignored, so this only checks that the call
        // got a success status.
        call("http://api.signin.example/email/registerSimple.do?email=" + urlEncode(email) + "&name=" + urlEncode(nickname)
                + "&password=" + urlEncode(password));
    }

    /** Registers an e-mail account at the back end as another client would; returns its token. */
    public static String account(String email, String nickname, String password) throws Exception {
        register(email, nickname, password);
        // Logs in with the same e-mail and password, then takes data.tokenId from the JSON reply,
        // the token the other calls expect.
        return new JSONObject(call("http://api.signin.example/user/login.do?account=" + urlEncode(email) + "&password="
                + urlEncode(password))).getJSONObject("data").getString("tokenId");
    }

    /** Starts a topic at the back end as another client would. */
    public static void addTopic(String token, String title) throws Exception {
        // The token goes into the query as given. Only the title is encoded, and the description
        // is always "x".
        call("http://api.service.example/topic/add.do?tokenId=" + token + "&title=" + urlEncode(title) + "&description=x");
    }

    /** Comments on an article at the back end as another client would. */
    public static void addComment(String token, String articleId, String content) throws Exception {
        call("http://api.service.example/comment/add.do?tokenId=" + token + "&articleId=" + articleId + "&content="
                + urlEncode(content));
    }

    /** The id of the topic that a search for the title finds first. */
    public static String topicId(String title) throws Exception {
        // Takes data.list[0].topicId from the reply. An empty list makes getJSONObject(0) throw a
        // JSONException, so a search with no hit fails the test.
        return new JSONObject(call("http://api.service.example/search/topic.do?key=" + urlEncode(title)))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("topicId");
    }

    /**
     * Publishes an article as its author's other device would (more: further parameters), with a
     * 48 by 32 picture as the body when photo is set; returns its id.
     */
    public static String publish(String token, String topicId, String content, String more, boolean photo)
            throws Exception {
        // more is appended verbatim, so it must begin with "&" and be encoded already, for example
        // "&a=1".
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.service.example/article/add.do?tokenId="
                + token + "&topicId=" + topicId + "&content=" + urlEncode(content) + more).openConnection();
        // Setting doOutput turns the request into a POST whose body is the raw PNG, not a
        // multipart form. Without a photo the request stays a GET.
        if (photo) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", png);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/png");
            OutputStream out = conn.getOutputStream();
            out.write(png.toByteArray());
            out.close();
        }
        // Sends the request and reads the reply, from which data.articleId is taken.
        InputStream in = conn.getInputStream();
        try {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data")
                    .getString("articleId");
        } finally {
            in.close();
        }
    }

    public static String urlEncode(String value) throws Exception {
        // Form encoding: spaces become "+" and non-ASCII text such as 秋天 becomes percent-escaped
        // UTF-8 bytes.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Registers an e-mail account at the back end and signs in with it on the app's sign-in
     * screen, as a user would. Returns with LikeAPP's user signed in.
     */
    public static void signIn(String email, String nickname, String password) throws Exception {
        register(email, nickname, password);
        // A fresh sign-in screen is built directly, so this works whatever screen the test is on.
        signIn(Robolectric.buildActivity(SignLoginActivity.class).setup().get(), email, password);
    }

    /** Signs in on an open sign-in screen, as a user would. Returns with LikeAPP's user signed in. */
    public static void signIn(SignLoginActivity screen, String email, String password) {
        type(screen, R.id.login_account, email);
        type(screen, R.id.login_password, password);
        // The click runs the login handler. The wait then lets its network reply arrive and be
        // processed on the main looper.
        click(screen, R.id.login);
        waitUntil("sign-in of " + email, new Condition() {
            @Override
            public boolean holds() {
                // The wait ends as soon as the user has any non-empty token. If an earlier sign-in
                // left a token in place, it returns at once.
                return LikeAPP.getInstance().mUser.getTokenId() != null
                        && LikeAPP.getInstance().mUser.getTokenId().length() > 0;
            }
        });
    }
}
