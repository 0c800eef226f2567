/*
 * Small reflection and package lookups that all use the application instance as their context:
 * loading a class by name, finding a resource id inside this app's own package, and testing
 * whether any activity can handle an intent.
 */
package io.influx.library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.influx.library.basic.BasicApplication;

/**
 * 其他工具类
 */
public class OtherUtils {

	/**
	 * 根据类名获取Class
	 * 
	 * @param className 完整类名
	 * @return 找不到返回null
	 */
	public static Class<?> getClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据资源名称和类型获取本应用的资源id
	 * 
	 * @param name 资源名称
	 * @param type 资源类型，如 "string"、"drawable"
	 * @return 找不到返回0
	 */
	public static int getResId(String name, String type) {
		Context context = BasicApplication.getInstance();
		// getIdentifier returns 0 when nothing matches, which is the documented not-found value.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 判断是否有Activity能处理该Intent
	 */
	public static boolean isIntentAvailable(Intent intent) {
		PackageManager packageManager = BasicApplication.getInstance().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, which are the
		// ones an implicit startActivity can launch.
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
}
