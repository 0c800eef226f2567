package io.influx.emall.view.alertview;

/**
 * desc：dismiss Event
 */

public interface OnDismissListener {

    /**
     * Call when alert view dismissed.
     *
     * @param view - AlertView
     */
    void onDismiss(Object view);
}
