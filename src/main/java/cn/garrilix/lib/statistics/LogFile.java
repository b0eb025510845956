/*
 * Represents one statistics log file per calendar day, named by a yyyyMMdd stamp under a hidden
 * directory on external storage. Each constructor fixes the stamp and creates the file at once,
 * and checkStoreLog tells LogStoreUtils.storeLog when the file belongs to an earlier day and must
 * be replaced.
 */
package cn.garrilix.lib.statistics;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每天一个文件
 */
@SuppressLint("SimpleDateFormat")
public class LogFile {
	/**
	 * Shared formatter for the eight-digit day stamp that names the file and that checkStoreLog
	 * compares against.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
	public File file = null;
	public String createLogFileTime = null;

	public LogFile() {
		createLogFileTime = SDF.format(new Date());
		createFile(createLogFileTime);
	}

	public LogFile(int createFileIdx) {
		createLogFileTime = SDF.format(new Date());
		createFile(createLogFileTime);
	}

	public LogFile(String createFileTime) {
		createLogFileTime = createFileTime;
		createFile(createLogFileTime);

	}

	public static String getSdcardPath() {
		String rootPath = "";
		// Returns an empty string when external storage is not mounted.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return rootPath;
	}

	private void createFile(String createFileTime) {
		try {
			file = new File(getSdcardPath() + "/.baiduCameraSdk/statistics/" + createFileTime + ".log");
			if (file != null) {
				// 目录不存在时创建
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
				// The file is only created when storage is mounted, and an existing file for the
				// same day is kept as is.
				if (!file.exists() && sdCardExist) {
					file.createNewFile();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean checkValid() {
		boolean ret = checkStoreLog();
		return ret;
	}

	public boolean checkStoreLog() {
		// True only when the file exists and its stamp differs from today's, meaning the day has
		// rolled over.
		return file != null && file.exists() && createLogFileTime != null
				&& !createLogFileTime.equals(SDF.format(new Date()));
	}

}
