/*
 * Wraps android.util.Log info and error calls and writes them only when BasicAppInfo's isOpenLog()
 * returns true. The one-argument forms use the fixed tag applog.
 */
package io.influx.library.utils;

import android.util.Log;

import io.influx.library.basic.BasicAppInfo;

/**
 * 日志工具类，app_config.properties 中 open_log 为 true 时才输出日志
 */
public class LogUtils {

	/**
	 * 默认的日志标签
	 */
	private static final String TAG = "applog";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BasicAppInfo.getInstance().isOpenLog()) {
			Log.i(tag, msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BasicAppInfo.getInstance().isOpenLog()) {
			Log.e(tag, msg);
		}
	}
}
