/*
 * Bundles dated log files from a statistics folder on external storage into per-day zip archives,
 * uploads those zips, and then deletes log and zip files older than a configured number of days.
 * execute() uses a support mode from Config to decide whether to run. execTask() zips each recent
 * day's logs, posts every non-empty zip, and finally ages out old files. Dates from LogFile.SDF
 * are used to name the zips and also to match files and judge their age. A static retry counter
 * carries upload failures across calls.
 */
package cn.garrilix.lib.statistics;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

public class StatisticsManager {
	public static final String TAG = "StatisticsManager";

	private static int UPLOAD_MAX_COUNT = 0;
	private static int upload_count = 0;

	private static StatisticsManager instance = null;

	private StatisticsManager() {
	}

	/**
	 * Created on first call; synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}

		return instance;
	}

	class SyncStatisticsTask extends AsyncTask<Object, Void, Void> {

		public SyncStatisticsTask() {

		}

		@Override
		protected Void doInBackground(Object... params) {
			return null;
		}
	}

	public void execute() {
		try {
			// Mode 1 always runs the task, mode 2 runs it only when WiFi is active, and mode 0
			// logs a warning. Any other value does nothing, and any exception is printed and
			// swallowed.
			int supportType = Config.getStatisticsSupport2();
			 
			switch(supportType) {
				case 1:{
					execTask();
					break;
				}
					
				case 2:{
					if(Config.isWiFiActive()) {
						execTask();
					}
					break;
				}
				case 0:{
					Log.w("STATISTICS_LOG", "baidu camera Statistics Function can't support!");
					break;
				}
				default :{
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execTask() {
		// When no storage is mounted, getSdcardPath() returns "", so this path resolves from the
		// filesystem root.
		File file = new File(this.getSdcardPath() + "/.baiduCameraSdk/statistics/");
		try {

			if (file.exists()) {
			}
			// Offsets run from 0 (today) to day-1. If day is zero or negative, no zipping happens,
			// but existing zips are still posted.
			int day = Config.getStatiticsDay();
			if (day > 0) {
				for (int i = 0; i < day; i++) {
					String date = this.getDay(i);
					this.zipLogFile(file, date, i);
				}
			}
			this.postZipFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try block, so old files are pruned even when zipping or posting throws.
		this.deleteOutFile(file);
	}

	private String getSdcardPath() {

		String sdDir = "";
		// Returns the external storage path only when it is mounted; otherwise it returns "".
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		return sdDir;

	}

	/**
	 * Collects the .log files whose names contain this day's date string and zips them into the
	 * day's archive. Sources are deleted only after a successful zip. A failed zip that left a
	 * zero-length file is removed.
	 */
	private void zipLogFile(File file, final String day, final int dayIndex) {
		String zipFile = this.getDayZipFilePath(dayIndex);
		File[] fileLogs = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				return isEnable(filename) && isDay(filename);
			}

			public boolean isDay(String filename) {
				return filename.contains(day);
			}

			public boolean isEnable(String filename) {
				return filename.endsWith(".log");
			}
		});

		// listFiles returns null when the folder is missing, so null is treated like an empty
		// result.
		if (fileLogs != null && fileLogs.length > 0) {
			boolean success = LogZipUtils.zipFileList(zipFile, fileLogs);
			if (success) {
				this.deleteLogFile(fileLogs);
			} else {

				File f = new File(zipFile);
				if (f.exists() && f.length() == 0) {
					f.delete();
				}
			}
		}

	}

	/**
	 * Every zip with content is posted. A 200 response deletes the file and resets the failure
	 * count; any other response increments it.
	 */
	private void postZipFile(File file) throws IOException {
		File[] fs = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".zip");
			}
		});

		if (fs != null && fs.length > 0) {
			for (File zFile : fs) {
				if (zFile.exists() && zFile.isFile() && zFile.length() > 0) {

					// With a limit of 0, a failure raises the count to 1. The next zip then fails
					// this test, is skipped, and the count resets to 0, so that zip waits until
					// the next pass.
					if (upload_count <= UPLOAD_MAX_COUNT) {
						long currTime = System.currentTimeMillis();
						int code = LogPostUtils.post2(Config.getStaticsticsPostUrl(), zFile);
						if (200 == code) {
							zFile.delete();
							upload_count = 0;
						} else {
							upload_count++;
						}
					} else {
						upload_count = 0;
					}
				}
			}
		}
	}

	/**
	 * Deletes .log and .zip files whose name, up to the first dot, parses as a date older than
	 * getStatiticsDay() days. For example, with 3 days, a file dated 4 days ago is removed. Names
	 * that fail to parse are kept.
	 */
	private void deleteOutFile(File file) {
		File[] fs = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				return isEnable(filename) && isOutDayFile(filename);
			}

			public boolean isOutDayFile(String filename) {
				boolean outDay = false;
				try {
					filename = filename.split("\\.")[0];

					java.util.Date createFileDate = (java.util.Date) LogFile.SDF.parse(filename);
					outDay = new java.util.Date().getTime() - createFileDate.getTime() > (1000L * 60 * 60 * 24)
							* Config.getStatiticsDay();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return outDay;
			}

			public boolean isEnable(String filename) {
				return filename.endsWith(".log") || filename.endsWith(".zip");
			}
		});

		this.deleteLogFile(fs);
	}

	/**
	 * Skips null entries, files that are already gone, and directories. A null or empty array does
	 * nothing.
	 */
	private void deleteLogFile(File[] needZipFile) {
		if (needZipFile != null && needZipFile.length > 0) {
			for (int i = 0; i < needZipFile.length; i++) {
				if (needZipFile[i] != null && needZipFile[i].exists() && needZipFile[i].isFile()) {
					needZipFile[i].delete();
				}
			}
		}
	}



	/**
	 * Builds "<storage>/.../statistics/<date>.zip", where the date is the one getDay(dayOffset)
	 * gives. zipLogFile writes to this path.
	 */
	public String getDayZipFilePath(int dayOffset) {
		StringBuffer zipfile = new StringBuffer();
		zipfile.append(this.getSdcardPath()).append("/.baiduCameraSdk/statistics/").append(this.getDay(dayOffset)).append(".zip");
		return zipfile.toString();

	}

	/**
	 * getDay(0) is today and getDay(1) is yesterday. Calendar.add rolls back across month and year
	 * boundaries.
	 */
	public static String getDay(int dayOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -dayOffset);
		return LogFile.SDF.format(cal.getTime());
	}

	public static String getToday() {
		Calendar cal = Calendar.getInstance();
		return LogFile.SDF.format(cal.getTime());
	}

}
