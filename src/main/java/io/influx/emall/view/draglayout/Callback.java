/*
 * Declares three hooks for background work: onBefore, onRun returning a success flag, and onAfter
 * taking a boolean result.
 */
package io.influx.emall.view.draglayout;

/**
 * 异步线程回调
 */

public interface Callback {

    void onBefore();

    boolean onRun();

    void onAfter(boolean result);
}
