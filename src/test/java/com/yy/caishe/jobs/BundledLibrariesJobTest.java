/*
 * Calls library classes directly on Robolectric's host, with one test per family. The families are
 * the system setting toggles, the paster merge and view together with the bubble paint, and the
 * face landmark handler. Each toggle is written and read back through the same application
 * context. The paster test draws real pixels under native graphics and compares the merge matrix
 * with the one the view shows. The landmark test checks that init and a worker call return false
 * and null, and that release can still be called afterwards.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.wifi.WifiManager;

import cn.garrilix.lib.textbubble.MyPaint;
import cn.garrilix.lib.widget.paster.PasterParams;
import cn.garrilix.lib.widget.paster.PasterUtils;
import cn.garrilix.lib.widget.paster.PasterView;
import com.bralazo.handler.LMDHandler;
import com.duowan.system.network.AirplaneMode;
import com.duowan.system.network.BlueTooth;
import com.duowan.system.network.Wifi;
import com.duowan.system.setting.AutoSync;
import com.duowan.system.setting.HapticFeedback;
import com.duowan.system.setting.ScreenRotate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The libraries bundled with the app that no screen calls (README, "Bundled but unused
 * libraries"), one family a test, on Robolectric's host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledLibrariesJobTest {

    @Test
    public void systemTogglesSetWhatTheyReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Both values are written in turn, so a toggle that ignores its argument, or works in only
        // one direction, fails on one of the passes.
        for (boolean on : new boolean[] { true, false }) {
            assertTrue(HapticFeedback.setState(context, on));
            assertEquals(on, HapticFeedback.isOn(context));
            assertTrue(ScreenRotate.setState(context, on));
            assertEquals(on, ScreenRotate.isOn(context));
            // The return of AutoSync.setState is not checked, only the state read back.
            AutoSync.setState(context, on);
            assertEquals(on, AutoSync.isOn(context));
        }
        // Wifi.setState takes a target state: DISABLED is accepted and read back, while ENABLING
        // is refused and leaves DISABLED in place.
        assertTrue(Wifi.setState(context, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, Wifi.getState(context));
        assertFalse(Wifi.setState(context, WifiManager.WIFI_STATE_ENABLING));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, Wifi.getState(context));
        // Bluetooth behaves the same way: STATE_ON is accepted, and STATE_TURNING_OFF is refused
        // with ON still reported afterwards.
        assertTrue(BlueTooth.setState(context, BluetoothAdapter.STATE_ON));
        assertEquals(BluetoothAdapter.STATE_ON, BlueTooth.getState(context));
        assertFalse(BlueTooth.setState(context, BluetoothAdapter.STATE_TURNING_OFF));
        assertEquals(BluetoothAdapter.STATE_ON, BlueTooth.getState(context));
        // from API 17 on the airplane mode is the system's alone
        assertFalse(AirplaneMode.setMode(context, true));
        assertFalse(AirplaneMode.isInMode(context));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pasterLandsWhereItsParamsSayAndBubbleTextStaysSmooth() {
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap paster = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        paster.eraseColor(Color.RED);
        // half the photo's width (50 by 25), in the bottom right corner: x 50..100, y 35..60
        Bitmap merged = PasterUtils.merge(photo, paster, new PasterParams(new PointF(1, 1), 0.5f, 0));
        // Points on either side of the paster's edges: (55,40) lies inside, (45,40) is left of x
        // 50, and (55,30) is above y 35.
        assertEquals(Color.RED, merged.getPixel(55, 40));
        assertEquals(Color.BLUE, merged.getPixel(45, 40));
        assertEquals(Color.BLUE, merged.getPixel(55, 30));
        // The source photo is still blue at the same point, so merge draws onto another bitmap and
        // leaves its input unchanged.
        assertEquals(Color.BLUE, photo.getPixel(55, 40));
        // turned a quarter about its own centre, at the top left: x 12.5..37.5, y up to 37.5
        merged = PasterUtils.merge(photo, paster, new PasterParams(new PointF(0, 0), 0.5f, 1));
        // (30,30) lies inside the turned 25 by 50 box, while (40,5) is past its right side at x
        // 37.5.
        assertEquals(Color.RED, merged.getPixel(30, 30));
        assertEquals(Color.BLUE, merged.getPixel(40, 5));
        // the paster view turns it the same way, a quarter for each step of its direction
        PasterView view = new PasterView(RuntimeEnvironment.getApplication());
        // Laid out at 100 by 60, the view matches the photo size passed to getMatrixFromParams
        // below, so both matrices place the paster in the same frame.
        view.layout(0, 0, 100, 60);
        view.setImageBitmap(paster);
        view.setScale(0.5f);
        view.setDirection(1);
        float[] shown = new float[9];
        view.getImageMatrix().getValues(shown);
        float[] merging = new float[9];
        PasterUtils.getMatrixFromParams(view.getPasterParams(), 20, 10, 100, 60).getValues(merging);
        // Only the skew entries are compared, because they carry the rotation times the scale;
        // translation is left unchecked.
        assertEquals(merging[Matrix.MSKEW_X], shown[Matrix.MSKEW_X], 0.001f);
        assertEquals(merging[Matrix.MSKEW_Y], shown[Matrix.MSKEW_Y], 0.001f);

        // Each of these flags must survive the MyPaint copy constructor; masking with smooth
        // ignores any other flags that are set.
        int smooth = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG;
        assertEquals(smooth, new MyPaint(new MyPaint()).getFlags() & smooth);
    }

    @Test
    public void faceLandmarksLoadUnderTheNativeStandIn() {
        // Init on the name face must return false and the worker must then return null for its
        // small frame; release is still called, and the test fails if it throws.
        LMDHandler handler = new LMDHandler();
        assertFalse(handler.LMDInitHandler("face"));
        assertNull(handler.LMDWorker(new byte[6], 2, 2, 0f));
        handler.LMDDestoryHandler();
    }
}
