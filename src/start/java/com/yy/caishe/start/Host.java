package com.yy.caishe.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import apiserver.ApiServer;
import com.lorlator.mobile.mediasdk.YYMediaService;
import com.yy.sdk.service.LorlaTorService;
import signal.SignalServer;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, which Android and a device would do for the app under Robolectric: the stand-in
 * servers running, a device with its ids on a Wi-Fi network, and the services started for
 * bindService. Used by the start command and by the tests of the jobs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Run this before the app first binds LorlaTorService or YYMediaService: the bind answers,
     * device ids and network must already be in place.
     */
    public static void prepare(Application app) throws Exception {
        // The servers start first, so they are listening when the SDK connects.
        ApiServer.start();
        SignalServer.start();

        // Gives the code that reads the device id and ANDROID_ID a value to read.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Connected Wi-Fi becomes the active network, so connectivity checks see a network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() returns mTypeName, and NetworkInfo has no public setter for it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // RSA/None/PKCS1Padding for the SDK's key exchange (ProtoRSA), which Android has
        if (Security.getProvider("BC") == null) {
            // The check means calling prepare again, as the tests do, still leaves a single BC
            // provider.
            Security.addProvider(new BouncyCastleProvider());
        }
        // each binder for its own service's intent (without an intent it is every bind's answer)
        LorlaTorService sdk = Robolectric.buildService(LorlaTorService.class).create().get();
        Intent sdkIntent = new Intent(app, LorlaTorService.class);
        // The intent's component is registered with the onBind binder, so a bindService call with
        // an equal intent gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sdkIntent, sdkIntent.getComponent(),
                sdk.onBind(new Intent()));
        YYMediaService media = Robolectric.buildService(YYMediaService.class).create().get();
        // Each service has its own intent, which differs by class, so the two binders cannot be
        // swapped.
        Intent mediaIntent = new Intent(app, YYMediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mediaIntent, mediaIntent.getComponent(),
                media.onBind(new Intent()));
    }
}
