/*
 * Detects the soft keyboard opening and closing by checking, on every layout pass of the root
 * view, how far the window's visible frame falls short of the root view's height. The constructor
 * only stores the activity and view; listenerSoftInput registers the layout listener, and isShow
 * remembers the last reported state so the callback runs only when that state flips.
 */
package io.influx.library.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听工具类
 */
public class SoftInputListenUtils {

	private Activity activity;
	private View rootView;
	/**
	 * Starts false, so nothing is reported until the keyboard is first seen open.
	 */
	private boolean isShow = false;

	/**
	 * @param activity 所在的Activity
	 * @param rootView 页面的根布局
	 */
	public SoftInputListenUtils(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	/**
	 * 监听软键盘，状态变化时回调
	 */
	public void listenerSoftInput(final OnListener listener) {
		// Each call adds one more listener; every listener added reads and writes the same isShow.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int screenHeight = rootView.getRootView().getHeight();
				// 可见区域比屏幕少了四分之一以上，认为软键盘弹出
				boolean show = screenHeight - rect.bottom > screenHeight / 4;
				if (show != isShow) {
					isShow = show;
					listener.onStatus(isShow);
				}
			}
		});
	}

	public interface OnListener {
		void onStatus(boolean isShow);
	}
}
