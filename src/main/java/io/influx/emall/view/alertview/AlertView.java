/*
 * Builds an iOS-style alert or action sheet entirely in code and shows it by adding a full-screen
 * translucent overlay to the Activity's content view. The constructor puts the destructive labels
 * and then the other labels into one list, builds the views, and loads enter and exit animations
 * for the gravity: bottom for ActionSheet, centre for Alert. show() attaches the overlay. A button
 * click reports its index, or CANCELPOSITION for cancel, to the item listener and then dismisses.
 * dismiss() plays the exit animation, removes the overlay afterwards and then calls the dismiss
 * listener.
 */
package io.influx.emall.view.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 仿iOS的提示框，添加在Activity的根布局上
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * Cancel is reported as -1, so it can never collide with an index into mDatas, which starts at
     * 0.
     */
    public static final int CANCELPOSITION = -1; // 点击取消按钮返回的位置

    private static final int COLOR_OVERLAY = 0x60000000;
    private static final int COLOR_TITLE = 0xFF000000;
    private static final int COLOR_MSG = 0xFF4B4B4B;
    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;

    private String title;
    private String msg;
    private String cancel;
    /**
     * When destructive labels are given, this is replaced by a fixed-size Arrays.asList view. Its
     * size says how many leading entries of mDatas are drawn in the destructive colour.
     */
    private List<String> mDestructive = new ArrayList<String>();
    /**
     * The index passed to the item listener is a position in this list. For example, destructive
     * {"Delete"} and others {"Share","Copy"} give Delete 0, Share 1 and Copy 2.
     */
    private List<String> mDatas = new ArrayList<String>(); // 先destructive，后others

    private Context context;
    private Style style;
    private int gravity;
    private float density;

    private ViewGroup decorView; // Activity的根布局
    private ViewGroup rootView; // 遮罩
    private LinearLayout contentContainer; // 提示框

    private Animation inAnim;
    private Animation outAnim;
    /**
     * Defaults to false, so tapping the overlay does nothing until setCancelable(true) is called.
     */
    private boolean cancelable;
    /**
     * Stops dismiss() from starting a second exit while one is already running, e.g. a button tap
     * followed quickly by an overlay tap.
     */
    private boolean isDismissing;

    private OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;

    /**
     * All views are built here, so title, msg, cancel and the button labels cannot change after
     * construction. A null array adds no buttons, and a null title or msg leaves that text out.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            mDestructive = Arrays.asList(destructive);
            mDatas.addAll(mDestructive);
        }
        if (others != null) {
            mDatas.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
        gravity = style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;
        density = context.getResources().getDisplayMetrics().density;

        initViews();
        inAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true));
        outAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
    }

    private void initViews() {
        // Attaches to android.R.id.content instead of opening a new window, so the dialog lives in
        // the Activity's view tree. Any Context that is not an Activity fails at this cast with
        // ClassCastException.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(COLOR_OVERLAY);
        // The overlay dismisses only when cancelable. Taps on the dialog itself never reach this
        // listener, because the clickable container consumes them.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setClickable(true); // 点击提示框本身不消失
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // Only the Alert style gets rounded corners and 40dp side margins; an ActionSheet spans
        // the full width at the bottom.
        if (style == Style.Alert) {
            background.setCornerRadius(dp(8));
            params.leftMargin = dp(40);
            params.rightMargin = dp(40);
        }
        contentContainer.setBackgroundDrawable(background);
        rootView.addView(contentContainer, params);

        if (title != null) {
            TextView tvTitle = createText(title, COLOR_TITLE, 18);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            // The title's bottom padding shrinks to 5dp when a message follows, and the message's
            // top padding does the same when a title comes first, so the two read as one block.
            tvTitle.setPadding(dp(15), dp(15), dp(15), msg == null ? dp(15) : dp(5));
            contentContainer.addView(tvTitle);
        }
        if (msg != null) {
            TextView tvMsg = createText(msg, COLOR_MSG, 15);
            tvMsg.setPadding(dp(15), title == null ? dp(15) : dp(5), dp(15), dp(15));
            contentContainer.addView(tvMsg);
        }

        // 按钮：Alert样式不超过两个按钮时横排，否则竖排
        int count = mDatas.size() + (cancel == null ? 0 : 1);
        // For example, an Alert with cancel and one other button has count 2 and puts the buttons
        // side by side with cancel on the left. With three buttons, or in any ActionSheet, the
        // buttons are stacked and cancel comes last.
        boolean horizontal = style == Style.Alert && count <= 2;
        LinearLayout loButtons = new LinearLayout(context);
        loButtons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // This horizontal line separates the text from the buttons and is added even when there is
        // no title or message.
        contentContainer.addView(createDivider(true));
        if (horizontal && cancel != null) {
            addButton(loButtons, cancel, CANCELPOSITION, horizontal);
        }
        for (int i = 0; i < mDatas.size(); i++) {
            addButton(loButtons, mDatas.get(i), i, horizontal);
        }
        if (!horizontal && cancel != null) {
            addButton(loButtons, cancel, CANCELPOSITION, horizontal);
        }
        contentContainer.addView(loButtons);
    }

    private void addButton(LinearLayout loButtons, String text, final int position, boolean horizontal) {
        // Every button except the first gets a divider before it, drawn across the button flow: a
        // vertical line between side-by-side buttons and a horizontal line between stacked ones.
        if (loButtons.getChildCount() > 0) {
            loButtons.addView(createDivider(!horizontal));
        }
        int color = COLOR_BUTTON;
        // Positions below mDestructive.size() are the destructive labels, because those were added
        // to mDatas first.
        if (position != CANCELPOSITION && position < mDestructive.size()) {
            color = COLOR_DESTRUCTIVE;
        }
        TextView tvButton = createText(text, color, 17);
        if (position == CANCELPOSITION) {
            tvButton.setTypeface(Typeface.DEFAULT_BOLD);
        }
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss starts, so it still sees the dialog attached.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        // Side-by-side buttons get zero width and weight 1, so they share the row equally; stacked
        // buttons fill the width. Every button is 45dp high.
        LinearLayout.LayoutParams params = horizontal
                ? new LinearLayout.LayoutParams(0, dp(45), 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45));
        loButtons.addView(tvButton, params);
    }

    private TextView createText(String text, int color, int sp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(sp);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * @param isRow true为横线，false为竖线
     */
    private View createDivider(boolean isRow) {
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        divider.setLayoutParams(isRow
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 15dp at density 1.5
     * is 22.5, plus 0.5 gives 23px.
     */
    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public AlertView setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Call once per display: the overlay must not already be attached, because a view can have
     * only one parent.
     */
    public void show() {
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public void dismiss() {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // A new listener is set on the shared exit animation on every dismiss, replacing the
        // previous one.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后再移除，避免在绘制过程中修改布局
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                        // The flag is reset only after the overlay is removed, so the same
                        // AlertView can be shown again afterwards.
                        isDismissing = false;
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(AlertView.this);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(outAnim);
    }
}
