/*
 * Converts dp to pixels with the screen density, adding 0.5 so the truncation rounds; for example,
 * 10dp at density 1.5 gives 15px.
 */
package io.influx.library.utils;

import android.content.Context;

/**
 * 屏幕密度转换工具类
 */
public class DensityUtils {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
