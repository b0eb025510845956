/*
 * Declares the operations a video engine offers its callers. These cover attaching one plain and
 * two OpenGL surfaces, pausing, resuming and muting capture, and switching camera or views. The
 * rest read back state such as first-frame arrival, remote frame size, round-trip time and traffic
 * figures.
 */
package com.yy.sdk.outlet;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public abstract interface VideoController {

    /**
     * Takes one SurfaceView and two GLSurfaceViews in a single call, so all three surfaces are
     * handed over together.
     */
    public abstract void setSurfaceView(SurfaceView svDummy, GLSurfaceView glLeft, GLSurfaceView glRight);

    public abstract void pauseCapture();

    public abstract void resumeCapture();

    public abstract boolean switchCamera();

    public abstract void unmuteVideo();

    public abstract void muteVideo();

    public abstract void clearFirstIFrameFlag();

    public abstract boolean IsFirstFrameArrived();

    public abstract boolean IsPreviewInFront();

    public abstract void switchViews();

    public abstract boolean isCameraUsable();

    public abstract boolean isCameraSwitchable();

    public abstract int getNetworkVideoTraffic();

    public abstract int getVideoRTT();

    /**
     * Writes into a StringBuilder the caller supplies instead of returning a String, so status
     * text can be appended to a buffer the caller already holds.
     */
    public abstract void getVideoStatusInfo(StringBuilder builder);

    public abstract int getRemoteWidth();

    public abstract int getRemoteHeight();

    public abstract void checkConnect();

    public abstract boolean isCapturePaused();

    /**
     * The target surface is passed in, so a border width can be set for each GLSurfaceView
     * separately.
     */
    public abstract void setViewBorderWidth(GLSurfaceView surface, int borderWidth);
}
