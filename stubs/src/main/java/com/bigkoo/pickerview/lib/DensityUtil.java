// Stand-in for com.bigkoo.pickerview.lib.DensityUtil of the Bigkoo Android-PickerView library (not served on Maven Central).
package com.bigkoo.pickerview.lib;

import android.content.Context;

public class DensityUtil {

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
