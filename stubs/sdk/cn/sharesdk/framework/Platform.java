package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * Stand-in for the sign-in and share SDK's platform: one sign-in and share service (SinaWeibo, QQ,
 * Wechat), as the app's sign-in and share code calls it. No service is reached.
 * <p>
 * authorize() and showUser() sign in with the account that the system property
 * {@code sharesdk.<NAME>.account} gives as {@code userId,userName,token} (optionally
 * {@code ,iconUrl}), NAME being the platform's name, e.g.
 * {@code -Dsharesdk.SinaWeibo.account=1001,tester,tok1001}. With none set they report the
 * ConnectException of an unreachable service. share() reports completion with the shared fields.
 * Results reach the listener later, posted to the main looper, as a service's answers do.
 */
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final Context mContext;
    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public Context getContext() {
        return mContext;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /** True while an authorized account is held. */
    public boolean isValid() {
        return mDb.getToken().length() > 0;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Signs in if needed and reports the signed-in user; the stand-in knows only that account. */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void removeAccount() {
        mDb.clear();
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> res = new HashMap<String, Object>(params.mValues);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener listener = mListener;
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        });
    }

    private void signIn(final int action) {
        final String account = System.getProperty("sharesdk." + mName + ".account");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener listener = mListener;
                String[] f = account == null ? new String[0] : account.split(",", -1);
                if (f.length < 3) {
                    if (listener != null) {
                        listener.onError(Platform.this, action, new ConnectException(
                                "failed to connect to the " + mName + " sign-in service"));
                    }
                    return;
                }
                mDb.set(f[0].trim(), f[1].trim(), f[2].trim(), f.length > 3 ? f[3].trim() : "");
                HashMap<String, Object> res = null;
                if (action == ACTION_USER_INFOR) {
                    res = new HashMap<String, Object>();
                    res.put("userId", mDb.getUserId());
                    res.put("userName", mDb.getUserName());
                    res.put("userIcon", mDb.getUserIcon());
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /** What to share; each setter records one field. */
    public static class ShareParams {
        final HashMap<String, Object> mValues = new HashMap<String, Object>();

        public void setText(String text) {
            mValues.put("text", text);
        }

        public void setTitle(String title) {
            mValues.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mValues.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            mValues.put("url", url);
        }

        public void setImagePath(String imagePath) {
            mValues.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            mValues.put("imageUrl", imageUrl);
        }

        public void setSite(String site) {
            mValues.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mValues.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            mValues.put("shareType", shareType);
        }
    }
}
