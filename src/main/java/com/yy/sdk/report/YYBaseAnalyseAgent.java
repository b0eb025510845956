/*
 * Collects analytics for an Android app: it builds a protobuf session record of device, app and
 * user fields, attaches events and page views to it, and hands them to ReportHandler for upload.
 * Public calls do not change the session on the caller's thread; most of them queue a Task on the
 * shared TaskEngine, and the task rebuilds the immutable session snapshot from the shared builder.
 * The reporting strategy decides when events are sent: right after each event, or by a scheduled
 * reportor. A timeout helper, a heartbeat producer and an installed-crash handler work from the
 * same session. Session identity rotates on timeout or when a stored user id changes.
 */
package com.yy.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.duowan.system.hardware.DeviceScreen;
import com.yy.sdk.common.CommonTools;
import com.yy.sdk.common.ReportLog;
import com.yy.sdk.common.UuidManager;
import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.engine.TaskEngine;
import com.yy.sdk.report.entity.AppInfoEx;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.ReportProtoc;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.handler.AdviewTracker;
import com.yy.sdk.report.handler.CrashCatchHandler;
import com.yy.sdk.report.handler.JSMethodHandler;
import com.yy.sdk.report.handler.ReportHandler;
import com.yy.sdk.report.interf.FlushCallback;
import com.yy.sdk.report.interf.IAnalyseAgent;
import com.yy.sdk.report.schedual.HeartBeatProducer;
import com.yy.sdk.report.schedual.SchedualReportor;
import com.yy.sdk.report.schedual.SchedualTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * SDK 分析类aar接口的核心实现,对用户提供的接口进行分析，做预处理(检测，格式转换)，并加入线程队列，由工作线程进行后台处理，保证
 * 用户界面与数据收集操作的安全性，不对阻塞用户UI。
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class YYBaseAnalyseAgent implements IAnalyseAgent {

    //保存用户session数据的结构体
    public ReportProtoc.SessionData session;

    //会话数据是否超时
    private boolean mSessionTimeOut;

    //用户心跳探测
    protected HeartBeatProducer mHeartbeat;

    /********************************************************
     * 默认的上报策略，调用者可以改变为其他的方式。
     **********************************************************/
    protected StrategyEnum strategy = StrategyEnum.STRATEGY_OF_IMMEDITALY;

    /**
     * 加入线程任务引擎的类
     */
    protected TaskEngine mTaskEngine;

    /**
     * Fires onTimeOut after the app has been paused long enough; the callback built in the
     * constructor stops the background producers and starts a new session.
     */
    protected SchedualTimeOut mSchedualTimeOut;

    /**
     * One builder shared by every setter; each task merges the current snapshot into it, changes a
     * field, then publishes a new snapshot to session.
     */
    protected ReportProtoc.SessionData.Builder sessionBuilder;

    /**
     * Static, so a single scheduled reportor is shared by all agents; it exists only while the
     * scheduled strategy is active.
     */
    protected static SchedualReportor mSchedualReportor;

    /**
     * Base time for event offsets: every event stores now minus mStart, e.g. mStart 1000 and now
     * 4500 gives 3500 ms.
     */
    public long mStart;

    /**
     * Static holder for the handler installed as the default uncaught exception handler by the
     * constructor's worker task.
     */
    private static CrashCatchHandler mCrashReport;

    /**
     * Page name to the wall-clock time of its last onPageStart; onPageEnd reads it to compute the
     * view duration.
     */
    protected Map<String, Long> mEventDur = new HashMap<String, Long>();

    /**
     * Name of the last page that ended; the next page view carries it as its parent, and it stays
     * empty until the first page ends.
     */
    private String mParent = "";

    /**
     * Gate for collectInstalledApps; false by default, so nothing is collected until
     * setAppsReportEnable(true).
     */
    public boolean appsEnable = false;

    protected Context mContext;

    /**
     * Name under which JSMethodHandler is exposed to page scripts by setWebView.
     */
    protected static final String JS_INTERFACE = "duowanreport";

    /**
     * mContext must be assigned first because initParams reads it for the network type and the
     * window manager.
     */
    public YYBaseAnalyseAgent(final Context context) {
        mContext = context;
        mStart = System.currentTimeMillis();
        ReportHandler.build(context);
        mTaskEngine = TaskEngine.buildEngine();
        sessionBuilder = ReportProtoc.SessionData.newBuilder();
        session = sessionBuilder.build();
        // On timeout the session is flagged, pending data is sent, a fresh session id is queued,
        // and the heartbeat and scheduled reportor are told the session ended and are stopped.
        mSchedualTimeOut = new SchedualTimeOut(context) {
            @Override
            public void onTimeOut() {
                YYBaseAnalyseAgent.this.mSessionTimeOut = true;
                ReportHandler.doReport();
                ReportLog.d("On Time Out,Application exit.");
                YYBaseAnalyseAgent.this.createNewSession("SchedualTimeOut()");
                if (YYBaseAnalyseAgent.this.mHeartbeat != null) {
                    YYBaseAnalyseAgent.this.mHeartbeat.setSessionTimeOut(true);
                    YYBaseAnalyseAgent.this.mHeartbeat.quit();
                }
                if (YYBaseAnalyseAgent.mSchedualReportor != null) {
                    YYBaseAnalyseAgent.mSchedualReportor.setSessionTimeOut(true);
                    YYBaseAnalyseAgent.mSchedualReportor.quit();
                }
                if (ReportLog.DEBUG) {
                    // Toast must be shown on a looper thread, so the debug message is posted to
                    // the main looper from the timeout callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Session Time Out", Toast.LENGTH_LONG).show();
                            ReportLog.d("On Time Out,toast message.");
                        }
                    });
                }
            }
        };
        // Runs synchronously on the caller's thread, so the static device fields are in the
        // snapshot before any queued setter task merges from it.
        initParams(context);
        // 在工作线程中安装崩溃捕获处理器
        mTaskEngine.add(new Task("initParams()") {
            @Override
            public void execute() {
                // fillDefaultHandler is called before the handler is installed as the default, so
                // it can still see the handler that was in place.
                mCrashReport = new CrashCatchHandler(context, YYBaseAnalyseAgent.this);
                mCrashReport.fillDefaultHandler();
                Thread.setDefaultUncaughtExceptionHandler(mCrashReport);
                ReportHandler.setDebugMode();
            }
        });
    }

    @Override
    public void setReportInterval(int seconds) {
        // Stored in a static field, so it applies to every agent and to reportors that read it
        // later.
        SchedualReportor.reportFrequency = seconds;
    }

    @Override
    public void setHeatbeatInterval(int seconds) {
        HeartBeatProducer.heartbeatFrequencey = seconds;
    }

    @Override
    public void setSessionTimeOut(int seconds) {
        SchedualTimeOut.SESSION_TIME_OUT = seconds;
    }

    @Override
    public void setDefaultStrategy(StrategyEnum strategy) {
        // Every required session field is checked on the worker; setChannel, setExternalSource and
        // setProduct must have been called before this so their tasks were queued ahead of the
        // check.
        this.strategy = strategy;
        this.mTaskEngine.add(new Task("Assert channel,rso,product and start heartbeat.") {
            @Override
            public void execute() {
                if (TextUtils.isEmpty(session.getCha())) {
                    throw new RuntimeException("please  setChannel()  before setDefaultStrategy()");

                }
                if (TextUtils.isEmpty(session.getRso())) {
                    throw new RuntimeException("please  setExternalSource() before  setDefaultStrategy()");
                }
                if (TextUtils.isEmpty(session.getPro())) {
                    ReportLog.d("get product %s ", session.getPro());
                    throw new RuntimeException("please  setProduct() before setDefaultStrategy()");
                }

                // The heartbeat producer is created once and reused; start is called on each
                // strategy change.
                if (mHeartbeat == null) {
                    mHeartbeat = new HeartBeatProducer(mContext, YYBaseAnalyseAgent.this);
                }
                mHeartbeat.start();
            }
        });
        // Scheduled mode starts, or reuses, the static reportor; any other strategy stops and
        // drops it, then sends what has accumulated after a short wait.
        if (this.strategy == StrategyEnum.STRATEGY_OF_SCHEDUAL) {
            if (mSchedualReportor == null) {
                mSchedualReportor = new SchedualReportor(mContext);
            }
            mSchedualReportor.start();
        } else {
            if (mSchedualReportor != null) {
                mSchedualReportor.quit();
                mSchedualReportor = null;
            }
            mTaskEngine.add(new Task("setDefaultStrategy()") {
                @Override
                public void execute() {
                    try {
                        // Waits 500 ms on the worker before sending anything already queued.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ReportHandler.doReport();
                }
            });

        }
    }

    @Override
    public void onEvent(final Context context, final String eventId, final String eveDesc, final ExtraInfo... extra) {
        mTaskEngine.add(new Task("onEvent():" + eventId) {
            @Override
            public void execute() {
                // The value argument is 0 here; onEventValue passes its num instead. The time is
                // the elapsed offset from mStart.
                ReportProtoc.Event event = ReportHandler.buildEvent(session, context, eventId, eveDesc, System
                        .currentTimeMillis()
                        - mStart, 0, extra);
                ReportHandler.update(session, event);
                // Only the immediate strategy sends at once; otherwise the event waits in the
                // session for the scheduled reportor or flush.
                if (strategy == StrategyEnum.STRATEGY_OF_IMMEDITALY)
                    ReportHandler.doReport();
            }
        });

    }

    @Override
    public void onEventValue(final Context context, final String eventId, final String eveDesc, final int num, final ExtraInfo... extra) {
        mTaskEngine.add(new Task("onEvent():" + eventId) {
            @Override
            public void execute() {
                ReportProtoc.Event event = ReportHandler.buildEvent(session, context, eventId, eveDesc, System
                        .currentTimeMillis()
                        - mStart, num, extra);
                ReportHandler.update(session, event);
                if (strategy == StrategyEnum.STRATEGY_OF_IMMEDITALY)
                    ReportHandler.doReport();
            }
        });
    }

    @Override
    public void setChannel(final String channel) {
        this.mTaskEngine.add(new Task("setChannel()") {
            @Override
            public void execute() {
                // Merge, set, build: the builder gets the latest snapshot so earlier changes are
                // kept, and only session is replaced.
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setCha(channel);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setChannelDesc(final String des) {
        mTaskEngine.add(new Task("setChannelDesc()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setChannelDesc(des);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setPassport(final String passport) {
        // A different non-empty passport means another user, so a new session id task is queued
        // ahead of the update; an empty previous value or the same passport keeps the session.
        if (!TextUtils.isEmpty(sessionBuilder.getPas()) && !sessionBuilder.getPas().equals(passport)) {
            ReportLog.d("setPassport -> createSession() be called");
            createNewSession("setPassport()");
        }
        this.mTaskEngine.add(new Task("setPassport()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setPas(passport);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setUdbId(final String udbId) {
        // Same rule as setPassport: switching from one non-empty udb id to another rotates the
        // session first.
        if (!TextUtils.isEmpty(sessionBuilder.getUdbid()) && !sessionBuilder.getUdbid().equals(udbId)) {
            ReportLog.d("setUdbId->createSession() be called");
            createNewSession("setUdbId()");
        }
        this.mTaskEngine.add(new Task("setUdbId()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setUdbid(udbId);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setProduct(final String product) {
        this.mTaskEngine.add(new Task("setProduct()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setPro(product);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void onError(final String eid, final String desc, final String error) {
        this.mTaskEngine.add(new Task("onError()") {
            @Override
            public void execute() {
                // The event id gets an "error/" prefix and a non-null description a fixed prefix;
                // a null description stays null. The error text goes in a "content" extra. No
                // report is sent here whatever the strategy.
                ReportProtoc.Event event = ReportHandler.buildEvent(session, mContext, "error" + "/" + eid, desc == null ? null : "错误" + "/" + desc, System
                        .currentTimeMillis()
                        - mStart, 0, new ExtraInfo("content", error));
                ReportHandler.update(session, event);
            }
        });
    }


    @Override
    public void onError(final String eid, final String desc, final Throwable e) {
        // A null throwable is ignored and no event is queued.
        if (e != null) {
            this.mTaskEngine.add(new Task("onError()") {
                @Override
                public void execute() {
                    ReportProtoc.Event event = ReportHandler.buildEvent(session, mContext, "error" + "/" + eid, desc == null ? null : "错误" + "/" + desc, System
                            .currentTimeMillis()
                            - mStart, 0, new ExtraInfo("content", CrashCatchHandler.getExceptionStack(e)));
                    ReportHandler.update(session, event);
                }
            });
        }
    }

    @Override
    public void setExternalSource(final String source) {
        this.mTaskEngine.add(new Task("setExternalSource()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setRso(source);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setExternalSourceDesc(final String desc) {
        this.mTaskEngine.add(new Task("setExternalSourceDesc()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setRsoDesc(desc);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void flush(final FlushCallback callback) {
        this.mTaskEngine.add(new Task("flush()") {
            @Override
            public void execute() {
                // The callback runs on the worker after doReport returns, not on the caller's
                // thread.
                ReportHandler.doReport();
                if (callback != null) {
                    callback.onFlushEnd();
                }
            }
        });
    }

    @Override
    public void setAppKey(final String appKey) {
        this.mTaskEngine.add(new Task("setAppKey()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setAppkey(appKey);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setReference(String ref) {

    }

    @Override
    public void setRefDescription(String refdes) {

    }

    @Override
    public void setYYUid(final String yyuid) {
        // Same rule as setPassport: switching from one non-empty YY uid to another rotates the
        // session first.
        if (!TextUtils.isEmpty(sessionBuilder.getYyuid()) && !sessionBuilder.getYyuid().equals(yyuid)) {
            ReportLog.d("setYYuid->createSession() be called");
            createNewSession("setYYUid()");
        }
        this.mTaskEngine.add(new Task("setYYUid()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setYyuid(yyuid);
                session = sessionBuilder.build();
                ReportLog.d("yyuid was set %s " + yyuid);
            }
        });
    }

    /**
     * 创建默认的会话
     *
     * @param from 主要用于调试用的标记
     */
    protected void createNewSession(String from) {
        // Builds and queues the task that gives the session a new id and resets mStart.
        this.mTaskEngine.add(new Task("createNewSession() be called by " + from) {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                // A random UUID with its dashes removed gives a 32-character hex session id.
                String uuidNew = UUID.randomUUID().toString().replace("-", "");
                sessionBuilder.setSessionId(uuidNew);
                // Resetting mStart makes event offsets in the new session count from zero.
                mStart = System.currentTimeMillis();
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setLongitude(String longitude) {
        // Passed straight to ReportHandler on the caller's thread, not queued.
        ReportHandler.setLongitude(longitude);

    }

    @Override
    public void setLatitude(String latitude) {
        ReportHandler.setLatitude(latitude);
    }

    @Override
    public void setWebView(Context context, WebView webView) {
        // JavaScript is turned on because pages reach the agent only through the interface
        // registered on the next line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSMethodHandler(context, this), JS_INTERFACE);
    }

    @Override
    public void onResume(Context context) {
        // After a timeout the elapsed-time base restarts at this resume, so offsets do not count
        // the time spent paused.
        if (mSessionTimeOut) {
            mSessionTimeOut = false;
            mStart = System.currentTimeMillis();
        }
        if (mHeartbeat != null) {
            mHeartbeat.onResume();
        }
        if (mSchedualReportor != null) {
            mSchedualReportor.onResume();
        }
        // The latest activity becomes mContext, which later tasks use to build events.
        mContext = context;
        onPageStart(getPageName(context));
        mSchedualTimeOut.onResume();
        // Runs after onPageStart on every resume; the daily check inside keeps it to one
        // collection a day.
        collectInstalledApps();
    }

    @Override
    public void onPause(Context context) {
        if (mHeartbeat != null) {
            mHeartbeat.onPause();
        }
        if (mSchedualReportor != null) {
            mSchedualReportor.onPause();
        }
        mContext = context;
        // A heartbeat event is queued before the page-end task, so it is handled first.
        onEvent(context, "heartbeat", "");
        onPageEnd(getPageName(context));
        mSchedualTimeOut.onPause();
    }

    /**
     * 通过Context 获取类的简单名称
     *
     * @param context
     * @return
     */
    private String getPageName(Context context) {
        // Keeps only the text after the last dot, e.g. "com.example.MainActivity" gives
        // "MainActivity"; with no dot, index is -1 and the whole name is returned.
        String pageName = context.getClass().getName();
        int index = pageName.lastIndexOf('.');
        return pageName.substring(index + 1);
    }

    @Override
    public void onPageStart(final String pageName) {
        // Recorded at once on the caller's thread, so the start time is not delayed by the queue.
        mEventDur.put(pageName, System.currentTimeMillis());
    }

    @Override
    public void onPageEnd(final String pageName) {
        this.mTaskEngine.add(new Task("onPageEnd()") {
            @Override
            public void execute() {
                Long start = mEventDur.get(pageName);
                // With no recorded start the start is now, so the duration is about 0 ms.
                start = start == null ? System.currentTimeMillis() : start;
                long dur = (System.currentTimeMillis() - start);
                ExtraInfo pageDur = new ExtraInfo();
                pageDur.setKey("dur");
                pageDur.setValue(String.valueOf(dur));
                ExtraInfo parent = null;
                // Chains page views: after "Home" ends, the next page gets parent_eid
                // "pageview/Home".
                if (!TextUtils.isEmpty(mParent)) {
                    parent = new ExtraInfo();
                    parent.setKey("parent_eid");
                    parent.setValue("pageview/" + mParent);
                }
                // Set before building the event so the next page sees this one as its parent.
                mParent = pageName;
                ReportProtoc.Event event;
                if (parent != null) {
                    event = ReportHandler.buildEvent(session, mContext, "pageview/" + pageName, null,
                            System.currentTimeMillis() - mStart, 0, pageDur, parent);
                } else {
                    event = ReportHandler.buildEvent(session, mContext, "pageview/" + pageName, null,
                            System.currentTimeMillis() - mStart, 0, pageDur);
                }
                ReportHandler.update(session, event);
                if (strategy == StrategyEnum.STRATEGY_OF_IMMEDITALY)
                    ReportHandler.doReport();
            }
        });
    }

    private String getScreenResolution(Context context) {
        int width = DeviceScreen.getWidthPixels(context);
        int height = DeviceScreen.getHeightPixels(context);
        // The larger side always comes first, so a 1080 by 1920 portrait screen gives "1920.1080",
        // the same as landscape.
        if (width >= height) {
            return String.valueOf(width) + "." + String.valueOf(height);
        } else {
            return String.valueOf(height) + "." + String.valueOf(width);
        }
    }

    /**
     * 初始化发送者,此处将一些静态信息填充到session
     * ，只有像setChannel,setProduct 里用到mergeFrom
     */
    protected void initParams(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // Version name and code go into two session fields; if the lookup fails, both stay
            // unset and only a log line is written.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            sessionBuilder.setIve(info.versionName);
            sessionBuilder.setUve(String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
            ReportLog.e("error:%s", "NameNotFoundException");
        }

        sessionBuilder.setMid(UuidManager.fetchUUid(context));
        sessionBuilder.setSre(getScreenResolution(context));

        sessionBuilder.setOs("android " + Build.VERSION.RELEASE);
        sessionBuilder.setMachine(Build.MODEL);
        sessionBuilder.setNetType(CommonTools.getNetworkType(mContext));
        // The first session id is set here; createNewSession replaces it later.
        String uuidNew = UUID.randomUUID().toString().replace("-", "");
        sessionBuilder.setSessionId(uuidNew);
        sessionBuilder.setAct("/session_data");
        sessionBuilder.setSdkVer("2.0.4");
        sessionBuilder.setDty("pas");

        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        // The display pixel format value v becomes 2 << (v - 1), e.g. v = 4 gives 2 << 3 = 16.
        int value = wm.getDefaultDisplay().getPixelFormat();
        int colorNum = 2 << (value - 1);
        sessionBuilder.setSco(colorNum + "");
        sessionBuilder.setPlatform("yy_mobile");

        Locale locale = Locale.getDefault();
        sessionBuilder.setLla(locale.getLanguage());

        // First snapshot built directly from the builder; later changes go through the merge, set,
        // build pattern in queued tasks.
        session = sessionBuilder.build();
    }

    @Override
    public void setGameCode(String gameCode) {
    }

    @Override
    public void setGameServiceZone(String gameZone) {
    }

    @Override
    public void setPlatform(final String platform) {
        this.mTaskEngine.add(new Task("setPlatform()") {
            @Override
            public void execute() {
                sessionBuilder.mergeFrom(session);
                sessionBuilder.setPlatform(platform);
                session = sessionBuilder.build();
            }
        });
    }

    @Override
    public void setAppsReportEnable(boolean enable) {
        // Only read later by collectInstalledApps, so a change takes effect at the next onResume.
        appsEnable = enable;
    }

    protected void collectInstalledApps() {
        if (appsEnable) {
            // Returns early when collection has already happened today; notifyDataChange is called
            // before the collection task is queued.
            if (CommonTools.hasCollectedToday(mContext)) {
                ReportLog.d("aready collected installed apps info today.");
                return;
            }
            CommonTools.notifyDataChange(mContext);
            this.mTaskEngine.add(new Task() {

                @Override
                public void execute() {
                    List<AppInfoEx> apps = CommonTools.getInstalled(mContext);
                    List<ReportProtoc.Event> events = new ArrayList<>();
                    // 上报除系统应用外的其他已安装app信息
                    for (AppInfoEx app : apps) {
                        // 用户安装非系统自带
                        if (!app.isSystem()) {
                            String eid = "installed_apps/user/" + app.getPackageName();
                            String des = "已安装应用/用户安装/";
                            ReportProtoc.Event event = ReportHandler.buildEvent(session, mContext, eid, des + app.getAppName(), System
                                    .currentTimeMillis()
                                    - mStart, 0);
                            events.add(event);
                            ReportLog.d("app->appPackageName:" + app.getPackageName());
                        }
                    }
                    // All app events are added to the session in one update call and are not sent
                    // here.
                    ReportHandler.update(session, events.toArray(new ReportProtoc.Event[events.size()]));
                }
            });
            // The tracker runs on its own new thread, not on the task engine.
            new Thread(new AdviewTracker(mContext)).start();
        }
    }

    public StrategyEnum getStrategy() {
        return strategy;
    }

    public String getDataType() {
        // Matches the "pas" value written to the session data type field in initParams.
        return "pas";
    }

}
