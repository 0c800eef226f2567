/*
 * A non-cancelable loading dialog that shows a ProgressWheel. The layout is inflated and the wheel
 * is looked up in the constructor, so setColor can be called before the dialog is shown. The
 * content view is attached only in onCreate, the first time the dialog is shown.
 */
package io.influx.emall.view.loadingview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import io.influx.emall.R;

public class LoadingDialog extends AlertDialog {

    public Context mContext;
    private View view;
    private ProgressWheel progressWheel;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        view = LayoutInflater.from(mContext).inflate(
                R.layout.view_loading_dialog, null);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view that was inflated in the constructor, so the progressWheel reference found
        // earlier points at the wheel on screen.
        setContentView(view);

        initSetting();
    }

    /**
     * Calls dismiss only while the dialog is showing.
     */
    public void dismissLDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void initSetting() {
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

    }

    private void controller() {

    }

    public void setColor(int color) {
        progressWheel.setBarColor(color);
    }

    /**
     * 回调函数
     */
    public interface OnCustomDialogListener {
        void back(String name);
    }


}
