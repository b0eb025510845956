package com.lorlator.mobile.video.network;

/**
 * <p>
 * <b>网络状态变化监听器</b>
 * </p>
 */
public interface INetworkStateListener {
	/**
	 * 网络状态改变，网络可用，或者网络不可用。
	 * 
	 * @param networkAvailable
	 *            网络状态是否可用
	 */
	void onNetworkStateChanged(boolean networkAvailable);
}
