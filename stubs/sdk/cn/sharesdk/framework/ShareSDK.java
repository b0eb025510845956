package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Stand-in for the sign-in and share SDK's entry point, called by MainActivity and the app's
 * sign-in and share code. It hands out one Platform per name (SinaWeibo, QQ, Wechat); see Platform
 * for how signing in and sharing behave without the services.
 */
public class ShareSDK {
    private static Context sContext;
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Releases the SDK: listeners are dropped; authorized accounts stay, as stored ones would. */
    public static synchronized void stopSDK() {
        for (Platform platform : sPlatforms.values()) {
            platform.setPlatformActionListener(null);
        }
        sContext = null;
    }

    public static Platform getPlatform(String name) {
        return getPlatform(sContext, name);
    }

    /** The platform of that name, or null for a name the SDK does not know. */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(context);
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ(context);
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat(context);
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
