/*
 * Builds a simple in-app browser screen: a title bar with a back button and a JavaScript-enabled
 * WebView that opens the URL from BrowserParams. Every link the page follows goes through one
 * routing method. Web links load in place. Links in the app's own URL scheme are parsed by
 * SwapHandle and either show a toast, close all tracked activities, or open a target activity. Any
 * other scheme is handed to the system as a view intent. All lifecycle hooks other than onCreate
 * do nothing.
 */
package io.influx.library.custom.browser.content.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.library.R;
import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.custom.browser.content.BrowserContent;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.OtherUtils;

import java.util.Map;

public class BasicBrowserContent implements BrowserContent {

	private ImageButton backButton;
	private TextView titleView;
	private ProgressBar progressView;
	private WebView webView;

	/**
	 * Inflates the browser layout into the activity, so the findViewById lookups below only work
	 * after the setContentView call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, final BrowserActivity ba, BrowserParams bowserParams) {
		ba.setContentView(R.layout.library_browser);
		titleView = (TextView) ba.findViewById(R.id.library_browser_top_bar_title);
		backButton = (ImageButton) ba.findViewById(R.id.library_browser_top_bar_back);
		progressView = (ProgressBar) ba.findViewById(R.id.library_browser_progress);
		webView = (WebView) ba.findViewById(R.id.library_browser_web_view);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ba.finish();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new android.webkit.WebViewClient() {

			// Always returns true, so the WebView never navigates by itself; each branch either
			// loads the URL explicitly or leaves the current page as it is.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("00", "00");
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					if (url.toLowerCase().startsWith(BasicAppInfo.getInstance().getAppUrlScheme().toLowerCase())) {
						Map<String, Object> result = SwapHandle.parseAppUrl(url);
						// Only a result with exactly four entries is treated as an app link;
						// anything else, including a null result, is loaded into the WebView as a
						// normal URL.
						if (result != null && result.size() == 4) {
							String className = (String) result.get("class_name");
							Map<String, Object> paramsMap = (Map<String, Object>) result.get("map_params");
							@SuppressWarnings("unchecked")
							Class<BasicActivity> targetClass = (Class<BasicActivity>) result.get("taget_class");
							SwapParamBean[] paramsArray = (SwapParamBean[]) result.get("taget_params_array");
							// A link whose class name is "toast_class" and that carries a "text"
							// parameter shows that text as a toast instead of opening a screen.
							if (className.equals("toast_class") && paramsMap != null && paramsMap.get("text") != null) {
								String text = paramsMap.get("text").toString();
								int d = 0;
								// A missing duration unboxes null and a non-Integer fails the
								// cast; both exceptions are swallowed, so d stays 0. Any integer
								// other than 0 or 1 is also reset to 0, matching Toast's short and
								// long length constants.
								try {
									d = (Integer) paramsMap.get("duration");
									if (d != 1 && d != 0) {
										d = 0;
									}
								} catch (Exception e) {
								}
								Toast.makeText(BasicApplication.getInstance(), text, d).show();
							} else {
								Class<?> mainClass = BasicAppInfo.getInstance().getMainActivityClass();
								// A link naming the main activity finishes every activity in
								// BasicActivity.activityList rather than starting a new one.
								if (className.equals(mainClass.getName())) {
									for (Activity ac : BasicActivity.activityList) {
										ac.finish();
									}
								} else if (paramsArray != null) {
									SwapHandle.startActivity(ba, targetClass, paramsArray);
								} else {
									SwapHandle.startActivity(ba, targetClass);
								}
							}
						} else {
							view.loadUrl(url);
						}
					} else {
						// The browser is closed only when some app can handle the intent;
						// otherwise the link is ignored and the page stays put.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (OtherUtils.isIntentAvailable(intent)) {
							ba.startActivity(intent);
							ba.finish();
						}
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			}
		});
		// Runs after the clients are installed, so links followed from the first page already pass
		// through the routing above.
		webView.loadUrl(bowserParams.getUrl());
	}

	/**
	 * This hook and all the ones below are left empty; this content keeps no state between
	 * lifecycle stages.
	 */
	@Override
	public void onStart(BrowserActivity ba) {
	}

	@Override
	public void onRestart(BrowserActivity ba) {
	}

	@Override
	public void onResume(BrowserActivity ba) {
	}

	@Override
	public void onPause(BrowserActivity ba) {
	}

	@Override
	public void onStop(BrowserActivity ba) {
	}

	@Override
	public void onDestroy(BrowserActivity ba) {
	}

}
