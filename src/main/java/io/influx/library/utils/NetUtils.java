/*
 * Checks network connectivity through the application-wide context, so callers need no Context of
 * their own.
 */
package io.influx.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.influx.library.basic.BasicApplication;

/**
 * 网络工具类
 */
public class NetUtils {

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) BasicApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
