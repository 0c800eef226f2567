/*
 * Shows the about page from EmallApi.aboutUs() in a WebView under a title bar with a back button.
 * onCreate creates the loading dialog before initView, because initView shows it as soon as the
 * page load starts. The WebViewClient dismisses the dialog when a page finishes. controller then
 * wires the back button to close the screen.
 */
package io.influx.emall.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import io.influx.emall.R;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.List;

public class AboutActivity extends BasicActivity {

	private ImageButton ibtnLeftMenu;
	private TextView tvCenterTitle;

	private WebView webView;
	private WebSettings ws;
	private String strUrl;
	private LoadingDialog loadingDialog;
	private ImageButton ibtnRightMenu;
	private TextView tvLeftTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadingDialog = new LoadingDialog(this);
		initView();
		controller();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_in_leftmenu);
		ibtnLeftMenu.setImageResource(R.drawable.title_icon_back);
		ibtnLeftMenu.setVisibility(View.VISIBLE);
		tvCenterTitle = (TextView) findViewById(R.id.tv_in_centertitle);
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText(R.string.drawer_tab_about);

		webView = (WebView) findViewById(R.id.webView);
		strUrl = EmallApi.aboutUs();
		webView.loadUrl(strUrl);
		loadingDialog.show();
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);

		// Loading the URL into the same view and returning true keeps every followed link inside
		// this screen rather than handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for each finished page, including links followed inside the view, so the
				// dialog shown in initView is closed after the first page.
				loadingDialog.dismissLDialog();
			}
		});

	}

	private void controller() {
		ibtnLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the screen at once rather than stepping back through pages opened
				// inside the WebView.
				finish();
			}
		});

	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

}
