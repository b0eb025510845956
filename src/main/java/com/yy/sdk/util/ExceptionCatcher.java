/*
 * Installs a process-wide uncaught exception handler that writes each crash to a timestamped file
 * in the given directory, with phone model, SDK level, thread name and stack trace, then passes
 * the exception on to whichever handler was installed before.
 */
package com.yy.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExceptionCatcher {
	private static final SimpleDateFormat DATE_FORMAT_yyMMdd_HHmmss = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());

	/**
	 * Holds the handler present when Init ran, so calling Init twice makes the second handler
	 * chain to the first.
	 */
	static Thread.UncaughtExceptionHandler savedDefaultHandler;
	public static void Init(final String logDirectory) {
		savedDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable ex) {
				// Without append mode, a second crash in the same second overwrites the first
				// file.
				String strDate = DATE_FORMAT_yyMMdd_HHmmss.format(new Date());
				String fileName = "java_log_" + strDate + ".txt";
				PrintStream ps = null;
				try {
					ps = new PrintStream(new FileOutputStream(new File(logDirectory, fileName)));
					ps.println("PHONE_MODEL=" + android.os.Build.MODEL);
					ps.println("ANDROID_VERSION=" + android.os.Build.VERSION.SDK_INT);
					ps.println("THREAD_NAME=" + Thread.currentThread().getName());
					ex.printStackTrace(ps);
					ps.println();
					ps.flush();
				} catch (Exception e) {
					Log.w("lorlator", "fail to save crash log", e);
				} finally {
					if (ps != null) {
						try {
							ps.close();
						} catch (Exception e) {
						}
					}
				}
				if (null != savedDefaultHandler) {
					savedDefaultHandler.uncaughtException(t, ex);
				}
			}
		});
	}
}
