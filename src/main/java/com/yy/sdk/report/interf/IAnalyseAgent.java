/*
 * Interface through which the app drives analytics: timing settings, events and errors, identity
 * and source attributes, page and lifecycle tracking, and explicit flushing.
 */
package com.yy.sdk.report.interf;

import android.content.Context;
import android.webkit.WebView;

import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.StrategyEnum;

/**
 * The analytics agent as the app sees it (YYAnalyseProxy hands it out).
 */
public interface IAnalyseAgent {

    /**
     * All interval setters take seconds, as their parameter names state.
     */
    void setReportInterval(int seconds);

    void setHeatbeatInterval(int seconds);

    void setSessionTimeOut(int seconds);

    /**
     * Chooses between posting after every event and posting on a schedule.
     */
    void setDefaultStrategy(StrategyEnum strategy);

    /**
     * Extra items are varargs, so callers may pass none; ExtraInfo keys "content" and "contentId"
     * map to the event's own fields.
     */
    void onEvent(Context context, String eventId, String eveDesc, ExtraInfo... extra);

    /**
     * Same as onEvent, with an int value added to the event.
     */
    void onEventValue(Context context, String eventId, String eveDesc, int num, ExtraInfo... extra);

    void onError(String eid, String desc, String error);

    void onError(String eid, String desc, Throwable e);

    void setChannel(String channel);

    void setChannelDesc(String des);

    void setPassport(String passport);

    void setUdbId(String udbId);

    void setProduct(String product);

    void setExternalSource(String source);

    void setExternalSourceDesc(String desc);

    /**
     * Completion is reported through the given FlushCallback.
     */
    void flush(FlushCallback callback);

    void setAppKey(String appKey);

    void setReference(String ref);

    void setRefDescription(String refdes);

    void setYYUid(String yyuid);

    void setLongitude(String longitude);

    void setLatitude(String latitude);

    void setWebView(Context context, WebView webView);

    /**
     * onResume and onPause are called in pairs with the same Context.
     */
    void onResume(Context context);

    void onPause(Context context);

    /**
     * onPageStart and onPageEnd take the same pageName to mark one page visit.
     */
    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void setGameCode(String gameCode);

    void setGameServiceZone(String gameZone);

    void setPlatform(String platform);

    void setAppsReportEnable(boolean enable);
}
