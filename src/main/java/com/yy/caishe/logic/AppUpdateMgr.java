/*
 * Checks for a newer release and installs it. queryNewVersion sends the installed versionCode to
 * the check endpoint through Netroid. On status "200" it records the apk address and version name
 * when needUpdate is set, then notifies the registered listeners. startDownload can only act after
 * such a positive check. It fetches the apk on a new thread into a temporary file, renames it into
 * place, and posts the outcome back to the main thread, where the installer is started or a
 * failure toast is shown. One shared instance holds the listeners and the last found release.
 */
package com.yy.caishe.logic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.common.mminer.Utils;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.PathUtil;
import com.yy.caishe.utils.ToastManage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the app server whether a newer release exists, tells the registered listeners, and
 * downloads and installs the release on request.
 */
public class AppUpdateMgr {

	private static final String TAG = "AppUpdateMgr";

	/**
	 * %1$s receives the installed versionCode, which is 0 when the package lookup fails.
	 */
	private static final String CHECK_URL = "http://app-server.example/version/check.do?versionCode=%1$s";

	public interface AppUpdateListener {
		/** validUrl: the new release's description, shown in the update dialog. */
		public void onQueryReturn(boolean needUpdate, String validUrl);
	}

	private static AppUpdateMgr sSharedMgr;

	private final List<AppUpdateListener> mListeners = new ArrayList<AppUpdateListener>();

	/**
	 * Set only by a check that reports needUpdate. A later check that finds no update leaves these
	 * values as they are.
	 */
	private String mApkUrl;

	private String mVersionName;

	public static synchronized AppUpdateMgr getSharedMgr() {
		if (sSharedMgr == null) {
			sSharedMgr = new AppUpdateMgr();
		}
		return sSharedMgr;
	}

	public void registerListener(AppUpdateListener listener) {
		// Registering the same listener twice has no further effect.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(AppUpdateListener listener) {
		mListeners.remove(listener);
	}

	/** The check at start: listeners hear only of a newer release. */
	public void versionCheck() {
		queryNewVersion(false);
	}

	/** byUser: the user asked, so listeners also hear that the app is up to date. */
	public void queryNewVersion(final boolean byUser) {
		Context context = LikeAPP.getInstance();
		if (byUser) {
			ToastManage.getInstance().toastShortTime(R.string.check_version);
		}
		String url = String.format(CHECK_URL, getVersionCode(context));
		Netroid.get().add(new StringImplRequest(url, new Listener<BaseRequest>() {
			@Override
			public void onSuccess(BaseRequest response) {
				// Any status other than "200" drops the answer without telling either the
				// listeners or the user.
				if (!"200".equals(response.getStatus())) {
					return;
				}
				try {
					JSONObject data = new JSONObject(response.getData());
					boolean needUpdate = data.optBoolean("needUpdate");
					if (needUpdate) {
						mApkUrl = data.optString("apkUrl");
						mVersionName = data.optString("versionName");
					}
					// An automatic check stays silent when the app is up to date. A check the user
					// asked for reports it too.
					if (needUpdate || byUser) {
						String description = data.optString("description");
						// Iterates over a copy, so a listener may unregister during its own
						// callback.
						for (AppUpdateListener listener : new ArrayList<AppUpdateListener>(mListeners)) {
							listener.onQueryReturn(needUpdate, description);
						}
					}
				} catch (Exception e) {
					Logger.e(TAG, "bad version data", e);
				}
			}

			@Override
			public void onError(NetroidError error) {
				if (byUser) {
					ToastManage.getInstance().toastShortTime(R.string.request_failed);
				}
			}
		}));
	}

	/** Downloads the release the last check found and hands it to the installer. */
	public void startDownload() {
		if (mApkUrl == null || mApkUrl.length() == 0) {
			return;
		}
		// The target path is derived from the version name of the last positive check.
		final File apk = new File(PathUtil.getAvailableAppUpdatePackPath(mVersionName));
		apk.getParentFile().mkdirs();
		ToastManage.getInstance().toastShortTime(R.string.start_download_update_apk);
		// The address is captured before the thread starts, so a check that finishes mid-download
		// does not change it.
		final String apkUrl = mApkUrl;
		// The download runs off the main thread, but the toasts and the install are posted back to
		// the main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean done = download(apkUrl, apk);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							ToastManage.getInstance().toastShortTime(R.string.download_finish);
							Utils.installAPK(LikeAPP.getInstance(), apk);
						} else {
							ToastManage.getInstance().toastShortTime(R.string.download_fail_tip);
						}
					}
				});
			}
		}.start();
	}

	private static boolean download(String url, File file) {
		// Data goes to a .tmp file first, so an incomplete download never sits at the final path.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			try {
				// With a non-200 answer, no temporary file is created and the download reports
				// failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} finally {
				conn.disconnect();
			}
			// Success is whether the finished temporary file could be renamed over the target.
			return tmp.renameTo(file);
		} catch (IOException e) {
			Logger.e(TAG, "download failed", e);
			// A failed transfer removes its partial temporary file.
			tmp.delete();
			return false;
		}
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
