/*
 * Loads the native libraries, creates the native SDK instance and registers a main-looper
 * Messenger, so every native message lands in onVideoMessage on the main thread. Once a
 * SurfaceView is set, the camera opens when its surface exists. Each preview frame then goes to
 * the encoder (unless muted) and to the renderer of the view holding the preview, and the buffer
 * is handed back to the camera. Each MSG_IMAGE pulls one decoded frame from RawVideoMemory into
 * the other view's renderer and returns that buffer for decoding. pauseCapture, surface loss and
 * unbind release the camera; unbind also tears down the native instance and the service binding.
 */
package com.lorlator.mobile.videosdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorlator.mobile.util.LibraryLoader;
import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.SdkEnvironment;
import com.lorlator.mobile.video.codec.CodecBufferManager;
import com.lorlator.mobile.video.env.Env;

import java.nio.IntBuffer;
import java.util.List;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video SDK's Java side: binds YYVideoService, captures the camera and hands its frames to the
 * native encoder, shows the local and the decoded remote frames on two GLSurfaceViews, and turns
 * the native messages into status codes for OnVideoStatusListener.
 */
public class YYVideo extends YYVideoInterface {

    private static final String TAG = "yy-video";

    public interface OnServiceBoundListener {
        void onServiceBound(boolean ok);
    }

    public interface OnVideoStatusListener {
        void onVideoStatusChange(int status);
    }

    /**
     * These codes are sent to the status listener alongside the codes forwarded from native
     * messages; MSG_IMAGE is the only native code consumed here and never forwarded.
     */
    private static final int STATUS_FIRST_IFRAME = 5002;
    private static final int STATUS_REMOTE_RESOLUTION_CHANGED = 5005;
    private static final int STATUS_CAMERA_RESOLUTION_SET = 5006;
    private static final int STATUS_CAMERA_OPEN_ERROR = 5007;
    private static final int STATUS_INVALID_CAMERA_INDEX = 6002;
    private static final int MSG_IMAGE = 6001;
    private static final int MSG_ENCODE_SIZE_CHANGED = 5012;

    /** A GLSurfaceView takes one renderer in its life, so a view handed to a later call keeps it. */
    private static final WeakHashMap<GLSurfaceView, FrameRenderer> sRenderers = new WeakHashMap<GLSurfaceView, FrameRenderer>();

    private Context mContext;
    private Handler mHandler;
    private Messenger mMessenger;
    private OnVideoStatusListener mStatusListener;
    private OnServiceBoundListener mBoundListener;
    private YYVideoService mService;
    /**
     * mBound mirrors the live service connection; mBindRequested records that bindService returned
     * true, and only then does unbind call unbindService.
     */
    private boolean mBound = false;
    private boolean mBindRequested = false;

    private int mCameraIndex = 0;
    private String mFocusMode;
    private int mMaxCaptureWidth = 640;
    private int mMaxCaptureHeight = 480;
    private int mPreferEncodeWidth = 320;
    private int mPreferEncodeHeight = 240;
    private int mSelectionMode = 0;
    private boolean mFixUVPlane = false;

    private Camera mCamera;
    private int mCameraWidth;
    private int mCameraHeight;
    private boolean mYV12;
    private byte[] mFrame;
    private int mEncodeWidth;
    private int mEncodeHeight;
    private int mRemoteWidth;
    private int mRemoteHeight;

    private SurfaceView mPreview;
    private GLSurfaceView mFrontView;
    private GLSurfaceView mBackView;
    /**
     * When true the local camera is drawn on the front view; the remote frames always go to the
     * other view.
     */
    private boolean mPreviewInFront = true;
    private boolean mPaused = false;
    private boolean mMuted = false;
    private boolean mPlaying = false;
    private long mPlayStart = 0;
    private int mVideoDuration = 0;
    /**
     * Zero point of the encode timestamps: each frame is stamped with the milliseconds since this
     * object was created, cast to int.
     */
    private long mCaptureStart = SystemClock.elapsedRealtime();

    public YYVideo(Context context) {
        // A failed library load is only logged; construction goes on and still makes the JNI calls
        // below.
        try {
            initModule(context);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "### load library failed in YYVideo()!!!", e);
        }
        mContext = context;
        // Bound to the main looper, so native messages, status callbacks and remote-frame display
        // all run on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onVideoMessage(msg.what);
            }
        };
        mMessenger = new Messenger(mHandler);
        // The native instance is created before the messenger is registered on it; unbind undoes
        // the two in reverse order.
        Env.yyvideoJniProxy().yyvideo_createVideoSdkIns();
        Env.yyvideoJniProxy().registerMessenger(mMessenger);
    }

    public static void initModule(Context context) {
        LibraryLoader.load(context, "yycommonlib", YYVideo.class.getClassLoader());
        LibraryLoader.load(context, "videosdk", YYVideo.class.getClassLoader());
    }

    /*****************
     *
     * service
     *
     ******************/
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works while the service runs in this process.
            mService = ((YYVideoService.LocalBinder) service).getService();
            mBound = true;
            Log.i(TAG, "video service connected");
            if (mBoundListener != null) {
                mBoundListener.onServiceBound(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    public void bind(OnServiceBoundListener listener) {
        mBoundListener = listener;
        Intent intent = new Intent(mContext, YYVideoService.class);
        // On success the listener hears true later from onServiceConnected; on failure it hears
        // false right away, and no connection is kept for unbind to release.
        mBindRequested = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBindRequested) {
            Log.e(TAG, "bind video service failed");
            if (listener != null) {
                listener.onServiceBound(false);
            }
        }
    }

    public void unbind() {
        // The camera is stopped first so no more frames reach the encoder, and the play time is
        // folded in before the native instance is released.
        stopCamera();
        updateDuration();
        Env.yyvideoJniProxy().unregisterMessenger();
        Env.yyvideoJniProxy().yyvideo_releaseVideoSdkIns();
        if (mBindRequested) {
            mContext.unbindService(mConnection);
            mBindRequested = false;
        }
        mService = null;
        mBound = false;
        mBoundListener = null;
    }

    public void setVideoStatusListener(OnVideoStatusListener listener) {
        mStatusListener = listener;
    }

    private void notifyStatus(int status) {
        if (mStatusListener != null) {
            mStatusListener.onVideoStatusChange(status);
        }
    }

    /**
     * MSG_IMAGE draws a remote frame and stops there. MSG_ENCODE_SIZE_CHANGED refreshes the encode
     * size from native, keeping the old size if either returned value is zero or less, and is then
     * forwarded like every other code.
     */
    private void onVideoMessage(int what) {
        if (what == MSG_IMAGE) {
            showRemoteFrame();
            return;
        }
        if (what == MSG_ENCODE_SIZE_CHANGED) {
            int[] sizes = new int[2];
            Env.yyvideoJniProxy().yyvideo_getEncodeSizes(sizes);
            if (sizes[0] > 0 && sizes[1] > 0) {
                mEncodeWidth = sizes[0];
                mEncodeHeight = sizes[1];
            }
        }
        notifyStatus(what);
    }

    /*****************
     *
     * camera
     *
     ******************/
    public void setCameraIndex(int index) {
        mCameraIndex = index;
    }

    public void setFocusMode(String focusMode) {
        mFocusMode = focusMode;
    }

    @Override
    public void setCaptureMaxResolution(int captureMaxWitdh, int captureMaxHeight) {
        mMaxCaptureWidth = captureMaxWitdh;
        mMaxCaptureHeight = captureMaxHeight;
    }

    @Override
    public void setPreferEncodeResolution(int encodeWidth, int encodeHeight) {
        mPreferEncodeWidth = encodeWidth;
        mPreferEncodeHeight = encodeHeight;
    }

    /**
     * Mode 2 opens the camera at the allowed preview size nearest the encode size; any other mode
     * at the largest allowed one.
     */
    @Override
    public void setPreviewEncodeResolutionSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    /**
     * YV12 preview frames come with 16-byte aligned rows; with this on they are packed tight
     * before they are encoded or shown.
     */
    @Override
    public void fixUVPlanePosition(boolean fixPos) {
        mFixUVPlane = fixPos;
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView, GLSurfaceView glSurfaceView1, GLSurfaceView glSurfaceView2) {
        // Both GL views get their renderer right away, before any frame or requestRender reaches
        // them. The old camera is stopped before the preview changes, since it was displaying into
        // the old holder.
        mFrontView = glSurfaceView1;
        mBackView = glSurfaceView2;
        rendererOf(mFrontView);
        rendererOf(mBackView);
        stopCamera();
        mPreview = surfaceView;
        if (mPreview == null) {
            return;
        }
        // A callback stays on every holder ever passed in; the holder check makes the callbacks of
        // a replaced view do nothing.
        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mPreview != null && mPreview.getHolder() == holder) {
                    startCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mPreview != null && mPreview.getHolder() == holder) {
                    stopCamera();
                }
            }
        });
        // surfaceCreated does not fire for a surface that already exists, so a ready surface
        // starts the camera now.
        if (mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
            startCamera();
        }
    }

    private void startCamera() {
        // Does nothing while a camera is held or capture is paused, so repeated surface and resume
        // calls open the camera only once.
        if (mCamera != null || mPaused) {
            return;
        }
        // An out-of-range index reports STATUS_INVALID_CAMERA_INDEX without touching any camera.
        if (mCameraIndex < 0 || mCameraIndex >= Camera.getNumberOfCameras()) {
            notifyStatus(STATUS_INVALID_CAMERA_INDEX);
            return;
        }
        try {
            mCamera = Camera.open(mCameraIndex);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = choosePreviewSize(CameraUtils.filterPreviewSizes(mCameraIndex, params.getSupportedPreviewSizes()));
            params.setPreviewSize(size.width, size.height);
            // YV12 is used only when the SDK config asks for it and the camera lists it; otherwise
            // NV21. The renderer learns which through its nv21 flag.
            mYV12 = SdkEnvironment.CONFIG.videoUseYV12 && params.getSupportedPreviewFormats().contains(ImageFormat.YV12);
            params.setPreviewFormat(mYV12 ? ImageFormat.YV12 : ImageFormat.NV21);
            if (mFocusMode != null && params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(mFocusMode)) {
                params.setFocusMode(mFocusMode);
            }
            mCamera.setParameters(params);
            mCameraWidth = size.width;
            mCameraHeight = size.height;
            // The encode size never exceeds the camera size: a 320x240 preference on a 176x144
            // camera encodes at 176x144.
            mEncodeWidth = Math.min(mPreferEncodeWidth, mCameraWidth);
            mEncodeHeight = Math.min(mPreferEncodeHeight, mCameraHeight);
            // Native learns both sizes before the first frame arrives and before listeners hear
            // STATUS_CAMERA_RESOLUTION_SET.
            Env.yyvideoJniProxy().yyvideo_setSize(mEncodeWidth, mEncodeHeight, mCameraWidth, mCameraHeight);
            notifyStatus(STATUS_CAMERA_RESOLUTION_SET);

            mCamera.setPreviewDisplay(mPreview.getHolder());
            // The buffer size follows the aligned YV12 layout, with luma rows and each chroma row
            // rounded up to 16 bytes. For 176x144 the stride is 176 and the chroma stride
            // (88+15)&~15 = 96, so the frame takes 176*144 + 96*72*2 = 39168 bytes against 38016
            // packed. NV21 uses the 12 bits per pixel the format reports, so 640x480 gives 460800
            // bytes.
            int stride = (mCameraWidth + 15) & ~15;
            int frameSize = mYV12 ? stride * mCameraHeight + ((stride / 2 + 15) & ~15) * (mCameraHeight / 2) * 2
                    : mCameraWidth * mCameraHeight * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8;
            // Two buffers let the camera fill one while the other is processed; onCameraFrame
            // hands each back, and frames are dropped while no buffer is queued.
            mCamera.addCallbackBuffer(new byte[frameSize]);
            mCamera.addCallbackBuffer(new byte[frameSize]);
            mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    onCameraFrame(data, camera);
                }
            });
            mCamera.startPreview();
            Log.i(TAG, "camera " + mCameraIndex + " opened at " + mCameraWidth + "x" + mCameraHeight);
        } catch (Exception e) {
            Log.e(TAG, "open camera " + mCameraIndex + " failed", e);
            stopCamera();
            notifyStatus(STATUS_CAMERA_OPEN_ERROR);
        }
    }

    /**
     * Only sizes within the max capture size count. Mode 2 keeps the size whose area is nearest
     * the preferred encode area; other modes keep the largest area; ties keep the earlier size.
     * With max 640x480, preference 320x240 and sizes 1280x720, 640x480, 320x240, mode 2 picks
     * 320x240 and mode 0 picks 640x480. When no size fits, the list's last one is used.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (s.width > mMaxCaptureWidth || s.height > mMaxCaptureHeight) {
                continue;
            }
            if (best == null) {
                best = s;
            } else if (mSelectionMode == 2) {
                int want = mPreferEncodeWidth * mPreferEncodeHeight;
                if (Math.abs(s.width * s.height - want) < Math.abs(best.width * best.height - want)) {
                    best = s;
                }
            } else if (s.width * s.height > best.width * best.height) {
                best = s;
            }
        }
        return best != null ? best : sizes.get(sizes.size() - 1);
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame is delivered for a camera being released.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void onCameraFrame(byte[] data, Camera camera) {
        // Drops frames from a camera that was already stopped or replaced.
        if (data == null || camera != mCamera) {
            return;
        }
        byte[] frame = data;
        if (mYV12 && mFixUVPlane) {
            // The packed frame lives in mFrame, which the next packed frame overwrites.
            frame = packYV12(data, mCameraWidth, mCameraHeight);
        }
        // Muting stops only encoding and the frame counter; the local view keeps showing the
        // camera.
        if (!mMuted) {
            Env.yyvideoJniProxy().yyvideo_incCameraFrameCount();
            Env.yyvideoJniProxy().yyvideo_encode(frame, (int) (SystemClock.elapsedRealtime() - mCaptureStart));
        }
        FrameRenderer local = rendererOf(mPreviewInFront ? mFrontView : mBackView);
        if (local != null) {
            // The last argument is true for NV21 and false for YV12, matching the format set in
            // startCamera.
            local.setFrame(frame, mCameraWidth, mCameraHeight, !mYV12);
            (mPreviewInFront ? mFrontView : mBackView).requestRender();
        }
        // The buffer goes back to the camera only after setFrame has converted it into the
        // renderer's own pixel array.
        camera.addCallbackBuffer(data);
    }

    /** Copies an aligned YV12 frame (rows padded to 16 bytes) into tightly packed planes. */
    private byte[] packYV12(byte[] src, int width, int height) {
        // At 176x144 the stride is 176 and cStride 96, which differs from 88, so the frame is
        // packed. At 640x480 both strides already match (640 and 320), and src comes back
        // unchanged.
        int stride = (width + 15) & ~15;
        int cStride = (stride / 2 + 15) & ~15;
        if (stride == width && cStride == width / 2) {
            return src;
        }
        // mFrame is kept across frames and reallocated only when the packed size changes.
        if (mFrame == null || mFrame.length != width * height * 3 / 2) {
            mFrame = new byte[width * height * 3 / 2];
        }
        int d = 0;
        for (int row = 0; row < height; row++, d += width) {
            System.arraycopy(src, row * stride, mFrame, d, width);
        }
        // s starts past the aligned luma plane and skips a full aligned chroma plane (cStride *
        // height/2) per pass. d keeps running, so the two chroma planes follow the luma plane in
        // their source order.
        int s = stride * height;
        for (int plane = 0; plane < 2; plane++, s += cStride * height / 2) {
            for (int row = 0; row < height / 2; row++, d += width / 2) {
                System.arraycopy(src, s + row * cStride, mFrame, d, width / 2);
            }
        }
        return mFrame;
    }

    @Override
    public void pauseCapture() {
        mPaused = true;
        stopCamera();
    }

    @Override
    public void resumeCapture() {
        mPaused = false;
        if (mPreview != null && mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
            startCamera();
        }
    }

    public boolean isCapturePaused() {
        return mPaused;
    }

    public void muteVideo(boolean mute) {
        mMuted = mute;
    }

    /**
     * Returns false when the new camera did not open, which includes an out-of-range index and
     * paused capture.
     */
    @Override
    public boolean switchCamera(int view_switched) {
        mCameraIndex = view_switched;
        stopCamera();
        startCamera();
        return mCamera != null;
    }

    @Override
    public int getCameraOpenWidth() {
        return mCameraWidth;
    }

    @Override
    public int getCameraOpenHeight() {
        return mCameraHeight;
    }

    /** Frames go to the encoder at the size the camera gives; nothing is resampled here. */
    @Override
    protected int getCameraOpenWidthAfterResample() {
        return mCameraWidth;
    }

    @Override
    protected int getCameraOpenHeightAfterResample() {
        return mCameraHeight;
    }

    @Override
    public int getEncodeWidth() {
        return mEncodeWidth;
    }

    @Override
    public int getEncodeHeight() {
        return mEncodeHeight;
    }

    /*****************
     *
     * display
     *
     ******************/
    private void showRemoteFrame() {
        // Null means no decoded frame is waiting, and nothing is reported.
        CodecBufferManager.CodecBuffer cb = RawVideoMemory.inst().getBufferForDisplaying();
        if (cb == null) {
            return;
        }
        // The first frame after start or clearPlayingFlag starts the play clock and reports
        // STATUS_FIRST_IFRAME.
        if (!mPlaying) {
            mPlaying = true;
            mPlayStart = SystemClock.elapsedRealtime();
            notifyStatus(STATUS_FIRST_IFRAME);
        }
        // The remote size starts at 0x0, so the first frame also reports
        // STATUS_REMOTE_RESOLUTION_CHANGED.
        if (cb.width != mRemoteWidth || cb.height != mRemoteHeight) {
            mRemoteWidth = cb.width;
            mRemoteHeight = cb.height;
            notifyStatus(STATUS_REMOTE_RESOLUTION_CHANGED);
        }
        GLSurfaceView view = mPreviewInFront ? mBackView : mFrontView;
        FrameRenderer remote = rendererOf(view);
        if (remote != null) {
            // Decoded frames are drawn as planar (false). setFrame copies them out before the
            // buffer is handed back below.
            remote.setFrame(cb.byteBufferArray(), cb.width, cb.height, false);
            view.requestRender();
        }
        // The buffer is returned even when there is no remote view.
        RawVideoMemory.inst().putBufferForDecoding(cb);
    }

    private FrameRenderer rendererOf(GLSurfaceView view) {
        if (view == null) {
            return null;
        }
        // The map is shared by all instances, so lookups and inserts happen under its lock; weak
        // keys let a dropped view and its renderer be collected.
        synchronized (sRenderers) {
            FrameRenderer r = sRenderers.get(view);
            if (r == null) {
                r = new FrameRenderer();
                view.setRenderer(r);
                // Drawing happens only on requestRender, which each new frame or border change
                // issues.
                view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                sRenderers.put(view, r);
            }
            return r;
        }
    }

    @Override
    public void switchViews() {
        // Only the flag changes. The next local and remote frames go to the swapped views, and
        // each view shows its old frame until then.
        mPreviewInFront = !mPreviewInFront;
    }

    @Override
    public boolean IsPreviewInFront() {
        return mPreviewInFront;
    }

    public void setViewBorderWidth(GLSurfaceView view, int width) {
        FrameRenderer r = rendererOf(view);
        if (r != null) {
            // mBorder is volatile because the GL thread reads it in onDrawFrame.
            r.mBorder = width;
            view.requestRender();
        }
    }

    @Override
    public int getRemoteWidth() {
        return mRemoteWidth;
    }

    @Override
    public int getRemoteHeight() {
        return mRemoteHeight;
    }

    /** The next decoded frame counts as the first again (5002) once the native side waits for an I-frame. */
    public void clearPlayingFlag() {
        updateDuration();
        // updateDuration runs while mPlaying is still true, so the time up to now is kept before
        // the flag drops.
        mPlaying = false;
        Env.yyvideoJniProxy().yyvideo_clearIFrameFlag();
    }

    /**
     * Adds the time since mPlayStart and moves mPlayStart to now, so repeated calls never count a
     * span twice. With play from 1000 ms, calls at 4000 and 5000 add 3000 then 1000. Does nothing
     * while not playing.
     */
    private void updateDuration() {
        if (mPlaying) {
            mVideoDuration += (int) (SystemClock.elapsedRealtime() - mPlayStart);
            mPlayStart = SystemClock.elapsedRealtime();
        }
    }

    /** Milliseconds during which remote video was played. */
    @Override
    public int getVideoDuration() {
        updateDuration();
        return mVideoDuration;
    }

    @Override
    public void setDisplayAutoFleshMode(int mode, int threshold) {
        // Only whether mode is nonzero reaches native.
        Env.yyvideoJniProxy().yyvideo_enableAutoFleshMode(mode != 0);
    }

    /**
     * Draws the last frame it was given (YV12, or NV21 from the camera), scaled to the view, inside
     * a white border of mBorder pixels.
     */
    private static class FrameRenderer implements GLSurfaceView.Renderer {
        volatile int mBorder = 0;
        private int[] mPixels;
        private int mWidth;
        private int mHeight;
        private boolean mDirty = false;
        private int mViewWidth;
        private int mViewHeight;
        private int[] mTexture = new int[1];
        /**
         * The allocated texture size, 0 when none has been allocated in the current GL context.
         */
        private int mTexWidth = 0;
        private int mTexHeight = 0;

        /**
         * Holds the renderer's lock, as onDrawFrame does, so a draw never uploads a half-converted
         * frame. A non-positive size or fewer than width*height*3/2 bytes is ignored, and the last
         * frame stays.
         */
        synchronized void setFrame(byte[] yuv, int width, int height, boolean nv21) {
            if (width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
                return;
            }
            if (mPixels == null || mPixels.length != width * height) {
                mPixels = new int[width * height];
            }
            int frame = width * height;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // Each 2x2 block of pixels shares one chroma sample, at chroma row j/2 and
                    // column i/2.
                    int y = yuv[j * width + i] & 0xFF;
                    int u, v;
                    if (nv21) {
                        // NV21 stores V and U interleaved after the Y plane, one pair per two
                        // columns. In a 4x4 frame, pixel (3,1) reads V at 16 + 0*4 + 2 = 18 and U
                        // at 19.
                        int c = frame + (j / 2) * width + (i & ~1);
                        v = yuv[c] & 0xFF;
                        u = yuv[c + 1] & 0xFF;
                    } else {
                        // The planar layout holds a quarter-size V plane, then a quarter-size U
                        // plane. In a 4x4 frame, pixel (3,1) has c = 1, V at 17 and U at 16 + 4 +
                        // 1 = 21.
                        int c = (j / 2) * (width / 2) + i / 2;
                        v = yuv[frame + c] & 0xFF;
                        u = yuv[frame + frame / 4 + c] & 0xFF;
                    }
                    // Fixed-point factors over 256, the shift dividing back; clamp keeps the
                    // result in a byte. For example, y 128 and v 255 give r = 128 + (359*127 >> 8)
                    // = 306, stored as 255.
                    int r = clamp(y + ((359 * (v - 128)) >> 8));
                    int g = clamp(y - ((88 * (u - 128) + 183 * (v - 128)) >> 8));
                    int b = clamp(y + ((454 * (u - 128)) >> 8));
                    // Red goes in the lowest byte and opaque alpha in the highest; this int array
                    // is uploaded as GL_RGBA bytes.
                    mPixels[j * width + i] = 0xFF000000 | (b << 16) | (g << 8) | r;
                }
            }
            mWidth = width;
            mHeight = height;
            mDirty = true;
        }

        private static int clamp(int c) {
            return c < 0 ? 0 : (c > 255 ? 255 : c);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new surface comes with a new GL context whose textures are gone. A fresh name is
            // generated, the size is reset to force reallocation, and the last frame is marked for
            // upload again.
            GLES10.glGenTextures(1, mTexture, 0);
            mTexWidth = 0;
            mTexHeight = 0;
            mDirty = mPixels != null;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mViewWidth = width;
            mViewHeight = height;
            GLES10.glViewport(0, 0, width, height);
        }

        @Override
        public synchronized void onDrawFrame(GL10 gl) {
            // With a border the clear color is white, and the frame is drawn inset so the white
            // shows around it.
            if (mBorder > 0) {
                GLES10.glClearColor(1f, 1f, 1f, 1f);
            } else {
                GLES10.glClearColor(0f, 0f, 0f, 1f);
            }
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            if (mPixels == null) {
                return;
            }
            GLES10.glEnable(GLES10.GL_TEXTURE_2D);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mTexture[0]);
            if (mDirty) {
                // The texture only grows. highestOneBit(n*2-1) is the smallest power of two at
                // least n, so 320x240 gets 512x256, and a later 176x144 frame reuses that texture.
                if (mTexWidth < mWidth || mTexHeight < mHeight) {
                    mTexWidth = Integer.highestOneBit(mWidth * 2 - 1);
                    mTexHeight = Integer.highestOneBit(mHeight * 2 - 1);
                    GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
                    GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
                    GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, mTexWidth, mTexHeight, 0,
                            GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, null);
                }
                // The frame fills the texture's first mWidth by mHeight texels; the rest stays
                // unused.
                GLES10.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, mWidth, mHeight,
                        GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, IntBuffer.wrap(mPixels));
                mDirty = false;
            }
            // The crop starts at row mHeight with a negative height, flipping the frame vertically
            // so its first row lands at the top of the drawn rectangle.
            GLES11.glTexParameteriv(GLES10.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES,
                    new int[] { 0, mHeight, mWidth, -mHeight }, 0);
            // Draws scaled to the view minus the border on each side: a 720x1280 view with border
            // 4 gets a 712x1272 picture at (4,4).
            GLES11Ext.glDrawTexiOES(mBorder, mBorder, 0, mViewWidth - 2 * mBorder, mViewHeight - 2 * mBorder);
            GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        }
    }
}
