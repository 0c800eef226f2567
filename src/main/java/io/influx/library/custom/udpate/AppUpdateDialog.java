/*
 * Shows an app-update prompt: a dialog with the release text and buttons that either open the
 * download URL in a viewer app or dismiss. The layout is inflated in the constructor, attached and
 * wired in onCreate, and filled by setValue. setValue must therefore be called after the dialog
 * has been created, since it writes to a view that onCreate looks up.
 */
package io.influx.library.custom.udpate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.R;
import io.influx.library.basic.BasicApplication;

@SuppressLint("InflateParams")
public class AppUpdateDialog extends AlertDialog {

	private View view;
	public Context mContext;
	private Button cancelButton, okButton;
	private TextView contentView;
	private String content = "";
	private String url = "";
	private RelativeLayout relativeLayout;
	private RelativeLayout relativeLayoutChild;

	/**
	 * Inflating here, with no parent, gives onCreate a ready view to pass to setContentView.
	 */
	public AppUpdateDialog(Context context) {
		super(context);
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.library_app_update_popup, null);
	}

	/**
	 * Must run after setContentView, because the dialog's findViewById searches only its attached
	 * content.
	 */
	private void initView() {
		contentView = (TextView) findViewById(R.id.library_app_update_popup_content);
		okButton = (Button) findViewById(R.id.library_app_update_popup_ok);
		cancelButton = (Button) findViewById(R.id.library_app_update_popup_cancel);
		relativeLayout = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout);
		relativeLayoutChild = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout_child);
		// Taps on the outer layout dismiss the dialog. This replaces the built-in outside-touch
		// cancel that initSetting turns off.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// An empty listener consumes taps on the inner panel, so they do not count as taps on the
		// dismissing outer layout.
		relativeLayoutChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("UseValueOf")
			@Override
			public void onClick(View arg0) {
				// The URL is read at click time, so it is whatever the most recent setValue
				// stored.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// A new-task flag is needed because mContext may be an application context, as in
				// CheckUpdateController, and starting an activity from one requires it.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		initView();
		initSetting();
	}

	private void initSetting() {
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("UseValueOf")
	public void setValue(final String content, final String url) {
		this.content = content;
		this.url = url;
		BasicApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentView.setText(content);
			}
		});
	}
}
