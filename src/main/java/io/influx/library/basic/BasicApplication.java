/*
 * Application subclass that publishes itself as a static singleton and records the main thread and
 * a Handler bound to it. Other code uses it as a context and to run work on the UI thread from
 * anywhere. It also initializes AnalyticsUtils at startup.
 */
package io.influx.library.basic;

import android.app.Application;
import android.os.Handler;

import io.influx.library.flurry.AnalyticsUtils;

public class BasicApplication extends Application {

    private volatile static BasicApplication instance = null;// 单例工具类
    private Thread uiThread;
    private Handler basicHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // new Handler() binds to the looper of the current thread, which here is the main thread,
        // so work posted through it runs on the UI thread.
        instance.basicHandler = new Handler();
        instance.uiThread = Thread.currentThread();
        AnalyticsUtils.init();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BasicApplication getInstance() {
        return instance;
    }

    /**
     * Activity的runOnUiThread方法只能在Activity中使用，这里可以用BasicApplication.getInstance().runOnUiThread()来使用。
     */
    public final void runOnUiThread(Runnable action) {
        // Calls made from another thread are posted to the main thread and run later. Calls made
        // on the main thread run at once, before this method returns.
        if (Thread.currentThread() != instance.uiThread)
            instance.basicHandler.post(action);
        else
            action.run();
    }
}
