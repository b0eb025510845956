package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point, called by MainActivity. No push server is rebuilt:
 * starting the push work binds nothing, so no push message or bind callback ever arrives.
 */
public class PushManager {

    /** Starts the push work for an app, logged in by {@code loginType} (0 = API key). Does nothing. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
