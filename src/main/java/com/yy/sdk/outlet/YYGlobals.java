/*
 * bound() stores a Context and starts an asynchronous bind to LorlaTorService. When the connection
 * arrives, sConnection turns the binder into an IYYClient and tells the registered listener. Each
 * accessor first calls checkClient, which starts a new bind if a context is still stored but the
 * client is null or its binder has died. It then asks the client for one remote manager, and
 * returns null if that remote call fails. unbound() releases the binding and forgets the context,
 * client and listener, after which nothing rebinds on its own.
 */
package com.yy.sdk.outlet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.yy.sdk.call.ICallManager;
import com.yy.sdk.config.IConfig;
import com.yy.sdk.linkd.ILinkd;
import com.yy.sdk.module.group.IGroupManager;
import com.yy.sdk.module.msg.IMsgManager;
import com.yy.sdk.service.IYYClient;
import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.util.Log;

/**
 * Process-wide holder for the binding to LorlaTorService; accessors rebind lazily while a context is
 * remembered.
 */
public class YYGlobals {
    private static Context sContext;
    private static IYYClient sYYClient;
    private static IServiceBindListener sBoundListener;

    /**
     * A single shared instance is used, because unbindService must receive the same
     * ServiceConnection object that was passed to bindService.
     */
    private static ServiceConnection sConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i("lorlator-svc", "### service connected.");
            YYGlobals.sYYClient = IYYClient.Stub.asInterface(binder);
            // The listener is called only on connect, always with true. A listener set after the
            // connection arrives never hears about it.
            if (YYGlobals.sBoundListener != null)
                YYGlobals.sBoundListener.onYYServiceBound(true);
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i("lorlator-svc", "### service disconnected.");
            // The stored context is kept, so the next accessor call goes through checkClient and
            // binds again.
            YYGlobals.sYYClient = null;
        }
    };

    /**
     * Not synchronized. Set the listener before calling bound to receive the connect callback;
     * unbound clears it.
     */
    public static void setBindListener(IServiceBindListener l) {
        sBoundListener = l;
    }

    public static synchronized void bound(Context ctx) {
        if (isBound()) {
            Log.w("lorlator-svc", "yyglobals.bound but already bound.");
            return;
        }

        Log.i("lorlator-svc", "yyglobals.bound");
        sContext = ctx;
        Intent it = new Intent(sContext, LorlaTorService.class);
        Log.e("lorlator-svc", "### start bind service.");
        // Flag value 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running. The result arrives later in onServiceConnected, not here.
        sContext.bindService(it, sConnection, 1);
    }

    public static synchronized void unbound() {
        Log.i("lorlator-svc", "yyglobals.unbound");

        // Only acts when a context is stored, so calling it twice, or without bound, does nothing.
        if (sContext != null) {
            Log.e("lorlator-svc", "### start unbind service.");
            sContext.unbindService(sConnection);
            sContext = null;
            sYYClient = null;
            sBoundListener = null;
        }
    }

    public static boolean isBound() {
        // A client whose binder is no longer alive counts as unbound, even though the reference is
        // still set.
        return ((sYYClient != null) && (sYYClient.asBinder().isBinderAlive()));
    }

    /**
     * Rebinding needs a stored context. After unbound, or before the first bound, this does
     * nothing.
     */
    private static void checkClient() {
        if ((!isBound()) && (sContext != null))
            bound(sContext);
    }

    /**
     * Unlike the other accessors, this returns null instead of throwing when no client is set. A
     * rebind started by checkClient will not have finished by the time it returns.
     */
    public static IYYClient client() {
        checkClient();
        return sYYClient;
    }

    public static ILinkd linkd() {
        checkClient();
        // If the binder died but the reference is still set, this check passes. The remote call
        // below then throws a RemoteException, which is caught, and the method returns null.
        if (sYYClient == null)
            throw new IllegalStateException("linkd YYService is not bound yet");

        ILinkd l = null;
        try {
            l = sYYClient.linkd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Follows the same pattern as linkd(): rebind if needed, throw only when no client is set, and
     * return null if the remote call fails.
     */
    public static ICallManager callManager() {
        checkClient();
        if (sYYClient == null)
            throw new IllegalStateException("callmanager YYService is not bound!");

        ICallManager cm = null;
        try {
            cm = sYYClient.callManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cm;
    }

    public static IStatManager statManager() {
        checkClient();
        if (sYYClient == null)
            throw new IllegalStateException("statmanager YYService is not bound!");

        IStatManager sm = null;
        try {
            sm = sYYClient.statManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return sm;
    }

    public static IMsgManager msgManager() {
        checkClient();
        if (sYYClient == null)
            throw new IllegalStateException("msgmanager YYService is not bound!");

        IMsgManager mm = null;
        try {
            mm = sYYClient.msgManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mm;
    }

    public static IGroupManager groupManager() {
        checkClient();
        if (sYYClient == null)
            throw new IllegalStateException("msgmanager YYService is not bound!");

        IGroupManager gm = null;
        try {
            gm = sYYClient.groupManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return gm;
    }

    /**
     * Callers must handle both outcomes: an IllegalStateException when nothing is bound, and null
     * when the remote call fails.
     */
    public static IConfig config() {
        checkClient();
        if (sYYClient == null)
            throw new IllegalStateException("msgmanager YYService is not bound!");

        IConfig cfg = null;
        try {
            cfg = sYYClient.config();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cfg;
    }

    /**
     * Called from onServiceConnected on each successful connection, so it can fire again after an
     * automatic rebind.
     */
    public static abstract interface IServiceBindListener {
        public abstract void onYYServiceBound(boolean bound);
    }
}
