/*
 * Records statistics events as one JSON-style line per event in the current day's log file, and
 * hands stored logs on to StatisticsManager. Each public entry point checks the static
 * STATISTICS_ENABLED switch and does its work on a new thread, so callers return at once. storeLog
 * keeps a single shared LogFile and swaps it for a new one when checkStoreLog reports that the day
 * has changed.
 */
package cn.garrilix.lib.statistics;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class LogStoreUtils {
	public static final String logpath = "/.baiduCameraSdk/statistics/";
	private static boolean STATISTICS_ENABLED = true;	// 总开关	true:开启	false:关闭
	/**
	 * Current day's file, created on the first storeLog and replaced when the day changes.
	 */
	private static LogFile logFile = null;
	public static final String TAG = "LogStoreUtils";
	public static final String SLIP_TAG = "\t";
	/**
	 * Ends each record, so every event takes one line of the file.
	 */
	public static final String ENTER_TAG = "\r\n";
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");

	public static void enableStatistics() {
		STATISTICS_ENABLED = true;	// 总开关	true:开启	false:关闭
	}

	public static void disableStatistics() {
		STATISTICS_ENABLED = false;
	}

	public static void storeData(final String label) {
		if (!STATISTICS_ENABLED)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A record looks like
					// {"scT":"<ms>","sAId":1536255,"sLabel":"<label>",...,"sIp":"<ip>"} followed
					// by CRLF; only sAId is written unquoted, and the label is inserted as given.
					int appId = Protocol.APP_ID_MOPAI_SDK_ANDROID;
					
					StringBuilder content = new StringBuilder();
					// 构成统计内容
					content.append("{")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_C_TIME).append("\":\"").append(getCTime()).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_APP_ID).append("\":").append(appId).append(",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_LABEL).append("\":\"").append(label).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_MAC).append("\":\"").append(Config.getMacAddress()).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_VERSION_NAME).append("\":\"").append(Config.getVersionName()).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_OS_VER).append("\":\"").append(Config.getOsVersion()).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_CHANNEL_ID).append("\":\"").append(Protocol.channelId).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_IMEI).append("\":\"").append(Config.getIMEI()).append("\",")
						.append("\"").append(Protocol.CAMERA_SDK_KEY.S_IP).append("\":\"").append(Config.getIpAddress()).append("\"}")
						.append(ENTER_TAG);
					
					String str = content.toString();
					storeLog(str);
				} catch (Exception e) {
					// Any failure, including the NullPointerException from Config getters when no
					// context is set, is printed and the event is dropped.
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void dataCommit() {
		if (!STATISTICS_ENABLED)
			return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StatisticsManager.getInstance().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void storeDataCommitOnce(final String label) {
		if (!STATISTICS_ENABLED)
			return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// storeData only starts its own worker thread and returns; execute() then runs
					// on this thread.
					storeData(label);
					StatisticsManager.getInstance().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// 存储统计信息
	private static void storeLog(String content) {
		// The first call creates today's file; after that, a file whose stamp is no longer today
		// is replaced by one for the current day.
		if (logFile == null) {
			logFile = new LogFile();
		} else {
			if (logFile.checkStoreLog()) {
				logFile = new LogFile(SDF.format(new Date()));
			}
		}
		appendLogAction(logFile, content);
	}

	/**
	 * 判断sdcard是否存在
	 * 
	 * @return 如果sdcard存在返回ture,反之返回false
	 */
	public static boolean checkSDCARD() {
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
			return true;
		} else {
			return false;
		}
	}

	private static void appendLogAction(LogFile logFile, String content) {
		appendLog(logFile, content);
	}

	private static void appendLog(LogFile logFile, String content) {
		if (logFile == null || logFile.file == null) {
			return;
		}

		// Recreates the file if it was deleted after the LogFile was built; a failed create is
		// printed and the write below is still attempted.
		if (!logFile.file.exists()) {
			try {
				logFile.file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		BufferedWriter fwriter = null;
		try {
			// Opens in append mode with UTF-8 on every call and closes in finally, so no writer
			// stays open between events.
			fwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.file, true), "UTF-8"));
			fwriter.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fwriter != null) {
					fwriter.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// 将信息写入日志文件，文件超过1MB时从头覆盖写入
	private static void writeLogFile(String msg, String name) {
		String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
		File desFile;
		try {
			desFile = new File(dest);
			if (!desFile.exists()) {
				desFile.createNewFile();
			}
			RandomAccessFile newFile = new RandomAccessFile(desFile, "rw");
			if (desFile.length() > 1024 * 1024) {
				newFile.seek(0);
			} else {
				newFile.seek(desFile.length());
			}
			newFile.write((msg + "\n").getBytes());
			newFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getCTime() {
		String slipTime = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parses a fixed reference day in the default time zone; the result is the
			// milliseconds elapsed since then as decimal text, or an empty string if parsing
			// fails.
			Date oldDate = format.parse("2010-01-01");
			slipTime = String.valueOf(System.currentTimeMillis() - oldDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return slipTime;
	}

}
