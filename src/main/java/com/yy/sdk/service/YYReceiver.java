/*
 * Makes sure the SDK service is running whenever any broadcast reaches this receiver, logging the
 * action and ignoring the intent's extras.
 */
package com.yy.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.sdk.util.Log;

public class YYReceiver extends BroadcastReceiver
{
    private static final String TAG = "lorlator-svc";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v(TAG, "yyreceiver:" + intent.getAction());

        // make sure the service is running
        LorlaTorService.check(context);
    }
}
