package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the sign-in and share SDK's callback (see Platform): the outcome of authorize(),
 * showUser() or share(), with the action that finished.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
