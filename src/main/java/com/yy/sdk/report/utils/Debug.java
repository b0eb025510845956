/*
 * When debugMode is on, appends each reported payload to event.txt in the public Downloads
 * directory. The file write runs as a TaskEngine task, not on the caller's thread. When debugMode
 * is off, debug does nothing.
 */
package com.yy.sdk.report.utils;

import android.os.Environment;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.engine.TaskEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Debug {

	/**
	 * Checked both when debug queues the task and when the task runs, so clearing it in between
	 * skips the write.
	 */
	public static boolean debugMode;

	/**
	 * Resolved once, when the class loads.
	 */
	private static final File REPOSITORY = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	private static void persistEvent(String content) {
		if (!debugMode) {
			return ;
		}

		if (!REPOSITORY.exists()) {
			// If the directory cannot be made, opening the stream below throws and the catch logs
			// it.
			REPOSITORY.mkdir();
		}

		OutputStreamWriter writer = null;
		try {
			// The file is opened in append mode with UTF-8 encoding, so each call adds one block
			// framed by start and end markers and a blank line.
			writer = new OutputStreamWriter(new FileOutputStream(REPOSITORY
					.getAbsolutePath() + File.separator + "event.txt", true),
					"UTF-8");
			writer.write("开始上报:\n" + content + "\n" + "结束上报" + "\n\n");
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when the write throws.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * debug 状态下持久化event到指定文件夹，便于提供本地调试数据。
	 * 
	 * @param content
	 */
	public static void debug(final String content) {
		if (debugMode) {
			TaskEngine.buildEngine().add(
					new Task("report end and save log to event.txt:") {
						@Override
						public void execute() {
							persistEvent(content);
							ReportLog.d("report-content:%s", content);
						}
					});
		}
	}
}
