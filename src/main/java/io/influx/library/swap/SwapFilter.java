package io.influx.library.swap;

import android.content.Context;

/**
 * Filters run in list order. The first one that returns false stops the launch, and no Intent is
 * started.
 */
public interface SwapFilter {

    /**
     * @param context     目标上下文
     * @param starter     Activity/Fragment
     * @param target      目标Class
     * @param requestCode -1 标识不需要回调
     * @param paramsArray 要传递的参数
     * @return true继续执行，false拦截
     */
    boolean doFilter(Context context, Object starter, Class<?> target, int requestCode, SwapParamBean... paramsArray);
}
