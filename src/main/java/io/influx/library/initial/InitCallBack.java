/*
 * Callback that receives the initial-data response text when the request finishes.
 */
package io.influx.library.initial;

/**
 * 用于子进程在回调结束后完成一些操作
 *
 */
public interface InitCallBack {
    void execute(String result);
}
