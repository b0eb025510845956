package com.yy.caishe.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 类 { ToastManage }
 * 
 * <pre>
 * 使用前必须先执行ToastManage.init(Context)。否则会报错。
 * </pre>
 * 
 */
public class ToastManage {

	private static ToastManage mToastManage;

	@SuppressWarnings("static-access")
	private ToastManage() {

	}

	public synchronized static ToastManage getInstance() {
		if (mToastManage == null) {
			mToastManage = new ToastManage();

		}
		return mToastManage;
	}

	private static Toast mToast;
	private static Context mContext;

	/**
	 * 
	 * <pre>
	 * 初始化方法，在程序开始执行一次就可以了。
	 * </pre>
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// The stored context is used for every toast, so passing an application context avoids
		// holding on to an activity.
		mContext = context;
		mToast = new Toast(context);
	}

	/**
	 * 
	 * <pre>
	 * 唤醒所有在Toast对象上等待的线程
	 * </pre>
	 */
	public void allNotify() {
		// Only threads that wait on this same mToast monitor are woken.
		synchronized (mToast) {
			mToast.notifyAll();
		}
	}

	/**
	 * 
	 * <pre>
	 * 取消Toast显示
	 * </pre>
	 */
	public void cancel() {
		mToast.cancel();
	}

	/**
	 * 
	 * <pre>
	 * 显示长时间toast
	 * </pre>
	 * 
	 * @param str
	 */
	public void toastLongTime(String str) {
		mToast.cancel();
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * <pre>
	 * 显示长时间toast（资源中的文字）
	 * </pre>
	 * 
	 * @param resId
	 */
	public void toastLongTime(int resId) {
		mToast.cancel();
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * <pre>
	 * 显示短时间toast
	 * </pre>
	 * 
	 * @param str
	 */
	public void toastShortTime(String str) {
		mToast.cancel();
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 
	 * <pre>
	 * 显示短时间toast（资源中的文字）
	 * </pre>
	 * 
	 * @param resId
	 */
	public void toastShortTime(int resId) {
		mToast.cancel();
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 
	 * <pre>
	 * 显示多长时间toast
	 * </pre>
	 * 
	 * @param str
	 * @param Time
	 */
	public void toastSomeTime(String str, int Time) {
		mToast.cancel();
		// Time is passed straight through as the Toast duration, normally Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(mContext, str, Time).show();

	}

	public void toastSomeTime(int resId, int Time) {
		mToast.cancel();
		Toast.makeText(mContext, resId, Time).show();
	}

}
