/*
 * Looks up the system navigation bar height in pixels from the Android framework's dimension
 * resources, giving 0 when the platform defines none.
 */
package io.influx.library.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 虚拟导航栏工具类
 */
public class NavigabarUtils {

	/**
	 * 获取虚拟导航栏的高度(px)，没有时返回0
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no resource has that name, so only a positive id is safe to
		// read.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
