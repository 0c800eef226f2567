package io.influx.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数学计算工具类
 */
public class MathUtils {

	/**
	 * 四舍五入保留指定位数的小数
	 * 
	 * @param value 数值
	 * @param scale 保留的小数位数
	 */
	public static String exactFloat(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
