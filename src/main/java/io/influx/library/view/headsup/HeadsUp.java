/*
 * Data for a heads-up message, filled step by step through the nested Builder, whose setters write
 * into one HeadsUp and return the builder for chaining. Only sticky can be changed through the
 * message's own public API; the getters are package-private, for code in this package that
 * displays the message.
 */
package io.influx.library.view.headsup;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 浮窗消息，由HeadsUp.Builder创建，交给HeadsUpManager显示
 */
public class HeadsUp {

	private CharSequence contentTitle;
	private CharSequence contentText;
	private int smallIcon;
	private int defaults;
	private PendingIntent fullScreenIntent;
	/**
	 * true：一直显示直到被点击；false：几秒后自动消失
	 */
	private boolean sticky;

	/**
	 * Private, so a HeadsUp can only come from Builder.
	 */
	private HeadsUp() {
	}

	/**
	 * Public, so stickiness can still be changed after the message is built.
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	boolean isSticky() {
		return sticky;
	}

	CharSequence getContentTitle() {
		return contentTitle;
	}

	CharSequence getContentText() {
		return contentText;
	}

	int getSmallIcon() {
		return smallIcon;
	}

	PendingIntent getFullScreenIntent() {
		return fullScreenIntent;
	}

	public static class Builder {

		/**
		 * Created with the builder, so each builder produces exactly one message.
		 */
		private HeadsUp headsUp = new HeadsUp();

		public Builder(Context context) {
		}

		public Builder setContentTitle(CharSequence title) {
			headsUp.contentTitle = title;
			return this;
		}

		public Builder setContentText(CharSequence text) {
			headsUp.contentText = text;
			return this;
		}

		public Builder setSmallIcon(int icon) {
			headsUp.smallIcon = icon;
			return this;
		}

		/**
		 * 提示方式（Notification.DEFAULT_*），只保存，浮窗本身不发声不亮灯
		 */
		public Builder setDefaults(int defaults) {
			headsUp.defaults = defaults;
			return this;
		}

		/**
		 * 点击浮窗时发送的PendingIntent
		 */
		public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
			headsUp.fullScreenIntent = intent;
			return this;
		}

		public HeadsUp buildHeadUp() {
			// Returns the same object on every call, so setters called after building change the
			// message already handed out.
			return headsUp;
		}
	}
}
