/*
 * Abstract base class that forwards video settings, statistics queries and connection commands to
 * the native layer through the proxy returned by Env.yyvideoJniProxy(). Subclasses supply capture,
 * display and resolution handling. The calls must come in a set order. prepare only stores the
 * call identity in mVideoId. networkOP later sends that stored identity, along with the server
 * list flattened into parallel arrays, to the native prepare. startVideo then connects using the
 * subclass's encode and camera sizes and the rate-control method chosen by setRCMethod.
 */
package com.lorlator.mobile.videosdk;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.util.SdkEnvironment;
import com.lorlator.mobile.video.VideoId;
import com.lorlator.mobile.video.env.Env;

import java.util.List;

/**
 * YYVideoSDK public JAVA API.
 */
public abstract class YYVideoInterface {

    /**
     * Rate-control method handed to yyvideo_connectVS by startVideo. It defaults to ABR, and
     * setRCMethod only overwrites this field, so a change takes effect only at the next
     * startVideo.
     */
    private int mRCMethodType = YYVideoJniProxy.YYVideoMsg.RCMethodType.kVideoSdkRCMethodTypeABR;

    /**
     * Identity saved by prepare and read by networkOP. Until prepare runs, networkOP sends
     * whatever a freshly constructed VideoId holds.
     */
    private VideoId mVideoId = new VideoId();

    /**
     * Static, so the proxy can be configured before any instance or Env proxy exists; it goes
     * straight to the static native method, with the address as an int and the port as a short.
     */
    public static void setProxy(boolean bProxy, int ip, short port)
    {
        YYVideoJniProxy.yyvideo_set_proxy_info(bProxy, ip, port);
    }

    public static void setProxyAuth(boolean bProxy, String user_name, String user_passwd)
    {
    	YYVideoJniProxy.yyvideo_set_proxy_auth_name(bProxy, user_name, user_passwd);
    }
    
    /*****************
     *
     * 码率
     *
     ******************/
    public void setInitCodeRate(final int code_rate /* kbps */) {
    	Env.yyvideoJniProxy().yyvideo_setInitCodeRate(code_rate);
    }
    
    public void setCodeRateRange(int min_code_rate /* kbps */, int max_code_rate /* kbps */) {
    	Env.yyvideoJniProxy().yyvideo_setCodeRateRange(min_code_rate, max_code_rate);
    }
    
    public int getCodeRate(){
        return Env.yyvideoJniProxy().yyvideo_getCodeRate();
    }
    
    /*****************
     *
     * 帧率
     *
     ******************/
    public void setInitFrameRate(int frameRate /* fps */){
    	Env.yyvideoJniProxy().yyvideo_setInitFrameRate(frameRate);
    }
    public int getFrameRate(){
        return Env.yyvideoJniProxy().yyvideo_getFrameRate();
    }
    
    /*****************
     *
     * 视频编码类型，硬编or软编
     *
     ******************/
    public void setEncodeType(final int encodeType)
    {
        Env.yyvideoJniProxy().yyvideo_setCodecType(encodeType);
    }
    public int getCodecType()
    {
        return Env.yyvideoJniProxy().yyvideo_getCodecType();
    }
    
    public int getWriteCodeRate(){
    	return Env.yyvideoJniProxy().yyvideo_getWriteCodeRate();
    }
    public int getReadCodeRate(){
        return Env.yyvideoJniProxy().yyvideo_getReadCodeRate();
    }
    /*** get the stat for video send sdk */
    public int getBytesSend(){
        return Env.yyvideoJniProxy().yyvideo_getBytesSend();
    }
    /*** get the stat for video recv sdk */
    public int getBytesRecv(){
        return Env.yyvideoJniProxy().yyvideo_getBytesRecv();
    }

    public int getRtt(){
        return Env.yyvideoJniProxy().yyvideo_getRtt();
    }
    
    public int getLossRate(){
        return Env.yyvideoJniProxy().yyvideo_getLossRate();
    }
    
    public int getLossPackageCount(){
        return Env.yyvideoJniProxy().yyvideo_getLossPackageCount();
    }
    
    public int getVideoEncodeBytes(){
        return Env.yyvideoJniProxy().yyvideo_getVideoEncodeBytes();
    }
    
    public int getBandwidth(){
        return Env.yyvideoJniProxy().yyvideo_getBandwidth();
    }
    
    public int getEncodeCount(){
        return Env.yyvideoJniProxy().yyvideo_getEncodeFrameCount();
    }
    
    public int getCameraCapCount(){
        return Env.yyvideoJniProxy().yyvideo_getCameraFrameCount();
    }
   
    public int getPlayedFrameCount(){
        return Env.yyvideoJniProxy().yyvideo_getPlayedFrameCount();
    }
    
    /**
     * Switches the network loop test mode; the separate local loop test mode on the proxy is not
     * touched here.
     */
    public void enableLoopback(boolean enable){
        Env.yyvideoJniProxy().yyvideo_setNetworkLoopTestMode(enable);
    }

    public void enableP2pInServer(boolean enable){
        Env.yyvideoJniProxy().yyvideo_enableP2pInServer(enable);
    }

    public void enableFecVideo(boolean enable){
        Env.yyvideoJniProxy().yyvideo_enableFec(enable);
    }

    public void enableP2pVideo(boolean enable){
        // The local IP is refreshed and read at call time, so the punch uses the address current
        // at the moment of enabling.
        Env.yyvideoJniProxy().yyvideo_enableP2pPunch(enable, NetworkUtil.refreshAndGetLocalIp());
    }
    
    public void enableVideoP2pModify(boolean enable){
        Env.yyvideoJniProxy().yyvideo_enableVideoModifiedP2p(enable);
    }
    
    public void setIsCaller(boolean is_caller){
        Env.yyvideoJniProxy().yyvideo_setIsCaller(is_caller);
    }
    
    /**
     * Only stores the value; nothing reaches native code until startVideo passes it to
     * yyvideo_connectVS.
     */
    public void setRCMethod(int rc_method_type /*See |YYVideoMsg.RCMethodType|*/){
        mRCMethodType = rc_method_type;
    }
    
    public void enableCongestionControl(boolean enable){
    	// Maps the boolean onto two of the three CongesionControlMode values: false gives Disabled
    	// (0) and true gives Mode1 (1). Mode2 can only be set through setCongestionControlMod.
    	if (!enable) {
    		Env.yyvideoJniProxy().yyvideo_setCongestionControlMode(YYVideoJniProxy.YYVideoMsg.CongesionControlMode.kVideoSdkModeDisabled);
    	} else {
    		Env.yyvideoJniProxy().yyvideo_setCongestionControlMode(YYVideoJniProxy.YYVideoMsg.CongesionControlMode.kVideoSdkMode1);
    	}
    }

    public void setCongestionControlMod(int mode) {
        Env.yyvideoJniProxy().yyvideo_setCongestionControlMode(mode);
    }
    
    public void enableVideoInterleave(boolean enable){
        Env.yyvideoJniProxy().yyvideo_enableVideoInterleave(enable);
    }
    
    public void enableModifiedCongestionControl(boolean enable){
        Env.yyvideoJniProxy().yyvideo_enableModifiedCongestionControl(enable);
    }
    
    public void enableDebug(boolean enable){
    	Env.yyvideoJniProxy().yyvideo_enableDebug(enable);
    }
    
    public void enableGroup(boolean enable){
    	Env.yyvideoJniProxy().yyvideo_enableGroup(enable);
    }
    
    public void checkConnect(){
        Env.yyvideoJniProxy().yyvideo_checkConnect();
    }
    
    /**
     * 
     * @param remote_code_rate kbps
     * @param remote_code_rate_percent
     * @param low_quality_audio_duration ms
     */
    public void setLowQualityMonitor(int remote_code_rate /* kbps */, 
    		int remote_code_rate_percent, 
    		int low_quality_audio_duration /* ms */ ){
    	Env.yyvideoJniProxy().yyvideo_setLowQualityMonitor(remote_code_rate, 
    			remote_code_rate_percent, 
    			low_quality_audio_duration);
    }
    
    /**
     * Flattens the server list into three parallel arrays indexed by list position, the same way
     * networkOP does. For example, two servers, the first with TCP ports [80, 443] and no UDP
     * ports, give ips of length 2, tcpPorts[0] = {80, 443} and udpPorts[0] = {} (empty, not null).
     * An empty list sends zero-length arrays.
     */
    public void handleReget(List<IPInfo> vs)
    {
        int[] ips = new int[vs.size()];
        short[][] tcpPorts = new short[vs.size()][];
        short[][] udpPorts = new short[vs.size()][];
        // count advances once per element, so index i in all three arrays refers to the same
        // IPInfo.
        int count = 0;
        for (IPInfo ip : vs) {
            ips[count] = ip.getIP();
            tcpPorts[count] = listToShortHelper(ip.getTcpPorts());
            udpPorts[count] = listToShortHelper(ip.getUdpPorts());
            ++count;
        }
        Env.yyvideoJniProxy().yyvideo_handleRegetRes(ips, tcpPorts, udpPorts);
    }
    
    public void stopStat(){
        Env.yyvideoJniProxy().yyvideo_stopStat();
    }
    
    /**
     * Only logs and saves the identity; no native call happens here. The cookie is stored but kept
     * out of the log line.
     */
    public void prepare(int uid, int sid, int local_mid, int remote_mid, int login_stamp, byte[] cookie)
    {
        Log.i("yy-biz", "prepare: uid=" + uid 
                + ", sid=" + sid 
                + ", localMid=" + local_mid 
                + ", remoteMid=" + remote_mid 
                + ", loginStamp=" + login_stamp);
        mVideoId.saveInfo(uid, sid, local_mid, remote_mid, login_stamp, cookie);
    }
    
    /**
     * shortValue keeps the low 16 bits, so ports above 32767 arrive as negative shorts (65535
     * becomes -1) and values above 65535 wrap. A null element in the list throws
     * NullPointerException on unboxing.
     */
    private short[] listToShortHelper(List<Integer> ports)
    {
        short[] p = new short[ports.size()];
        int index = 0;
        for (Integer item : ports){
            p[index++] = item.shortValue();
        }
        return p;
    }  
    
    /**
     * Sends the identity saved by the last prepare together with the converted server list, so
     * prepare must have run first for real values to go out.
     */
    public void networkOP(int rc, List<IPInfo> vs)
    {
        int[] ips = new int[vs.size()];
        short[][] tcpPorts = new short[vs.size()][];
        short[][] udpPorts = new short[vs.size()][];
        int count = 0;
        for (IPInfo ip : vs) {
            ips[count] = ip.getIP();
            tcpPorts[count] = listToShortHelper(ip.getTcpPorts());
            udpPorts[count] = listToShortHelper(ip.getUdpPorts());
            ++count;
        }
        Env.yyvideoJniProxy().yyvideo_prepare(mVideoId.uid, mVideoId.sid, 
                mVideoId.miId, mVideoId.reId, mVideoId.loginStamp, 
                mVideoId.cookies, ips, tcpPorts, udpPorts);
    }

    public abstract void setSurfaceView(SurfaceView surfaceView, GLSurfaceView glSurfaceView1, GLSurfaceView glSurfaceView2);
    public abstract void switchViews();
    

    /**
     * Auto-flesh mode is applied from the current config before connecting. The sizes come from
     * the subclass's abstract getters, so the subclass must have settled its encode and resampled
     * camera dimensions by this point.
     */
    public void startVideo(){
        Env.yyvideoJniProxy().yyvideo_enableAutoFleshMode(SdkEnvironment.CONFIG.videoUseAutoFlesh);
        Env.yyvideoJniProxy().yyvideo_connectVS(getEncodeWidth(), getEncodeHeight(), 
                getCameraOpenWidthAfterResample(), getCameraOpenHeightAfterResample(), 
                mRCMethodType);
    }
    
    /**
     * Resampled camera dimensions, passed to yyvideo_connectVS as the origin size in startVideo.
     */
    protected abstract int getCameraOpenHeightAfterResample();
    protected abstract int getCameraOpenWidthAfterResample();
    
    public abstract int  getVideoDuration();

    /**
     * Raw camera open size and encode size; the encode size is also what startVideo sends as the
     * encode dimensions.
     */
    public abstract int  getCameraOpenWidth();
    public abstract int  getCameraOpenHeight();
    public abstract int  getEncodeWidth();
    public abstract int  getEncodeHeight();

    public abstract void pauseCapture();
    public abstract void resumeCapture();
    public abstract boolean switchCamera(int view_switched);
    public abstract void fixUVPlanePosition(boolean fixPos);
    
    public abstract void setPreferEncodeResolution(int encodeWidth, int encodeHeight);
    public abstract void setCaptureMaxResolution(int captureMaxWitdh, int captureMaxHeight);
    public abstract int  getRemoteWidth();
    public abstract int  getRemoteHeight();
    public abstract boolean IsPreviewInFront();
    public abstract void setPreviewEncodeResolutionSelectionMode(int mode);
    
    public abstract void setDisplayAutoFleshMode(int mode, int threshold);
}
