/*
 * Shows notification-style banners in an overlay window at the top of the screen, keyed by an
 * integer id through one process-wide instance. notify first removes any banner with the same id,
 * then builds the view in code, adds it to the WindowManager and records it in the id map. A tap
 * sends the full-screen PendingIntent if there is one and removes the banner. A non-sticky banner
 * is removed by a delayed task on the main thread. cancel is the only removal path and keeps the
 * map and the windows in step.
 */
package io.influx.library.view.headsup;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.influx.library.utils.DensityUtils;

/**
 * 在屏幕顶部用浮窗显示HeadsUp，点击后发送它的PendingIntent并关闭
 */
public class HeadsUpManager {

	/**
	 * 非sticky浮窗的显示时间（毫秒）
	 */
	private static final long DURATION = 5000;

	/**
	 * Created lazily in getInstant; on later calls the context argument is ignored.
	 */
	private static HeadsUpManager instance;

	private Context context;
	private WindowManager windowManager;
	/**
	 * Bound to the main looper, so auto-dismiss tasks run on the UI thread whichever thread called
	 * notify.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 正在显示的浮窗，按id
	 */
	private SparseArray<View> views = new SparseArray<View>();

	private HeadsUpManager(Context context) {
		// Holding the application context rather than the caller's means the static instance does
		// not keep an Activity alive.
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized HeadsUpManager getInstant(Context context) {
		if (instance == null) {
			instance = new HeadsUpManager(context);
		}
		return instance;
	}

	/**
	 * 显示浮窗，同一个id的旧浮窗被替换
	 */
	public void notify(final int id, final HeadsUp headsUp) {
		// Removing first prevents two windows for one id. The old view's pending timeout will then
		// find a different view in the map and do nothing.
		cancel(id);
		final View view = createView(headsUp);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (headsUp.getFullScreenIntent() != null) {
						headsUp.getFullScreenIntent().send();
					}
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				// Runs after send, so a tap both fires the intent and dismisses. A canceled intent
				// is only logged and the banner still closes.
				cancel(id);
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// From API 26 (O) app overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
		// use TYPE_TOAST.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_TOAST;
		// Not focusable, so key input keeps going to the window beneath. Layout in screen lets TOP
		// gravity place the banner against the screen's top edge.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		// Stored only after addView succeeds, so the map holds only views that were actually
		// added.
		views.put(id, view);

		if (!headsUp.isSticky()) {
			// Sticky banners stay until tapped or replaced. Example: notify(7, a), then notify(7,
			// b) two seconds later. At five seconds a's task finds b under 7 and skips, and b
			// closes at seven seconds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 期间被点击或被替换的浮窗不再处理
					if (views.get(id) == view) {
						cancel(id);
					}
				}
			}, DURATION);
		}
	}

	/**
	 * 关闭id对应的浮窗
	 */
	private void cancel(int id) {
		View view = views.get(id);
		// An id with no view is a no-op, so a tap followed by a timeout never removes the same
		// view twice.
		if (view != null) {
			views.remove(id);
			windowManager.removeView(view);
		}
	}

	/**
	 * 浮窗内容：左边图标，右边标题和内容
	 */
	private View createView(HeadsUp headsUp) {
		// The 10 and 40 below are dp values passed through dip2px before being used as pixel
		// sizes.
		int padding = DensityUtils.dip2px(context, 10);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// The alpha byte EE leaves the dark grey background slightly see-through; the TRANSLUCENT
		// window format lets that alpha show.
		layout.setBackgroundColor(Color.parseColor("#EE333333"));
		layout.setPadding(padding, padding, padding, padding);

		ImageView iconView = new ImageView(context);
		iconView.setImageResource(headsUp.getSmallIcon());
		int iconSize = DensityUtils.dip2px(context, 40);
		layout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(padding, 0, 0, 0);

		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setText(headsUp.getContentTitle());
		textLayout.addView(titleView);

		TextView textView = new TextView(context);
		textView.setTextColor(Color.LTGRAY);
		textView.setTextSize(14);
		textView.setText(headsUp.getContentText());
		textLayout.addView(textView);

		// Width 0 with weight 1 makes the text column take all the width left over after the icon.
		layout.addView(textLayout, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return layout;
	}
}
