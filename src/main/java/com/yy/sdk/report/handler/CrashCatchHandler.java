/*
 * Installed as an uncaught-exception handler, it builds a report from the machine and version
 * fields of the agent's session plus the full stack text. The report is keyed by an MD5 of a
 * normalized stack and sent unless debug mode is on. The crash is then passed to the handler saved
 * by fillDefaultHandler. That method must be called before this object is installed as the
 * default, or it would save itself.
 */
package com.yy.sdk.report.handler;

import android.content.Context;

import com.yy.sdk.report.YYBaseAnalyseAgent;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.utils.Debug;
import com.yy.sdk.report.utils.Md5;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 捕获全局异常
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

	private long mBeginTime; // 开始时间
	private Context mContext;
	private static String mEmptyStack = "empty-stack";
	private YYBaseAnalyseAgent mAgent;
	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
	private String mErrorId = "error/crash";

	public CrashCatchHandler(Context mContext, YYBaseAnalyseAgent mAgent) {
		this.mContext = mContext;
		this.mAgent = mAgent;
		this.mBeginTime = System.currentTimeMillis();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String stack = "machine:" + mAgent.session.getMachine() + "\n" + "verName:" + mAgent.session.getIve() + ";\n"
				+ getExceptionStack(ex);
		String eventid = mErrorId + "/" + getErrorCode(stack);
		try {
			if (!Debug.debugMode) {
				ExtraInfo error = new ExtraInfo("content", stack);
				// Duration is measured from handler construction, not from the crash.
				long dur = System.currentTimeMillis() - mBeginTime;
				ReportHandler.update(mAgent.session, ReportHandler.buildEvent(mAgent.session, mContext, eventid, null, dur, 0,error));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultExceptionHandler != null)
			mDefaultExceptionHandler.uncaughtException(thread, ex);

	}

	/***
	 * 获得系统未捕捉的错误信息
	 * 
	 * @param ex
	 * @return
	 */
	public static String getExceptionStack(Throwable ex) {
		String exceptionStack = "";

		if (ex == null)
			return "uncaughtException(Thread thread, Throwable ex)'s param ex is null value.";

		PrintWriter innerWriter = null;
		try {
			Writer writer = new StringWriter();
			innerWriter = new PrintWriter(writer);
			ex.printStackTrace(innerWriter);

			// Each cause's trace is appended after the top-level one, separated by one newline.
			Throwable cause = ex.getCause();
			if (cause != null)
				innerWriter.append("\n");

			while (cause != null) {
				cause.printStackTrace(innerWriter);
				cause = cause.getCause();
			}

			exceptionStack = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			exceptionStack = mEmptyStack;
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			exceptionStack = mEmptyStack;
		} finally {
			if (null != innerWriter) {
				innerWriter.close();
			}
		}

		return exceptionStack;
	}

	private String getErrorCode(String errorString) {
		String appName = mContext.getPackageName();
		String md5Result = null;
		String[] tmpArray = errorString.split("\n");
		String normalizedStack = "";
		for (int i = 0; i < tmpArray.length; i++) {
			String tmp = tmpArray[i];
			if (tmp.contains(appName)) {
				normalizedStack += tmp;
				normalizedStack += "\n";
			} else {
				// Lines outside the app package lose everything from "(". So "at
				// android.os.Handler.dispatchMessage(Handler.java:99)" is hashed as "at
				// android.os.Handler.dispatchMessage", and shifting line numbers outside the app
				// do not change the id. App lines keep their line numbers. The machine and version
				// header lines are hashed too.
				if (tmp.indexOf("(") < 0) {
					normalizedStack += tmp;
					normalizedStack += "\n";
				} else {
					normalizedStack += tmp.substring(0, tmp.indexOf("("));
					normalizedStack += "\n";
				}
			}
		}
		md5Result = Md5.encode(normalizedStack);
		return md5Result;
	}

	/**
	 *填充系统默认的全局捕捉异常
	 */
	public void fillDefaultHandler() {
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

}
