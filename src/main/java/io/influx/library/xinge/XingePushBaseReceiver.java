/*
 * Receives XG push SDK callbacks and reacts only to text messages. onTextMessage parses the
 * message content as JSON into a PushMsg, stores it in pushMsg and passes it to onTextResult. That
 * method reads the action "type" and shows a heads-up window, a status-bar notification, or both.
 * Both display methods return early when the app_icon_name property is empty, and both use request
 * code 1 and id 1, so a newer message takes the place of the previous one. Registration, tag and
 * click callbacks are empty.
 */
package io.influx.library.xinge;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.influx.library.R;
import io.influx.library.basic.BasicAppConfig;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.view.headsup.HeadsUp;
import io.influx.library.view.headsup.HeadsUpManager;

public class  XingePushBaseReceiver extends XGPushBaseReceiver
{

	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) 
	{
		
	}

	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult arg1)
	{
	}

	@Override
	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult arg1) 
	{
	
	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2)
	{
	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) 
	{
		
	}

	@Override
	public void onTextMessage(Context arg0, XGPushTextMessage arg1)
	{
		LogUtils.i("arg1.getContent()="+arg1.getContent());
		if (arg0 == null || arg1 == null) {
			return;
		}
		String msgJson = arg1.getContent();
		// Gson returns null for null content, and onTextResult then shows nothing.
		pushMsg = JsonUtils.getGson().fromJson(msgJson ,PushMsg.class);
		onTextResult(arg0, pushMsg);
	}

	/**
	 * Holds the most recently parsed message, so subclasses can read it after onTextResult.
	 */
	protected PushMsg pushMsg;
	
	@Override
	public void onUnregisterResult(Context arg0, int arg1) 
	{
		
	}
	
	/**
     * 消息到达的回调接口，用户可以根据需求重写该方法，下载的消息处理函数。
     *
     * @param msg    消息
     */
    public void onTextResult(Context context, PushMsg msg)
    {
    	LogUtils.i("onResult");
		if (msg != null) {
			// A missing or empty type counts as 0. For example, "1" gives a notification only, "2"
			// gives a window only, and "0" or any other number such as "5" gives both.
			int type = 0;
			if (!TextUtils.isEmpty(msg.getAction().get("type"))) {
				// A type that is not a number makes parseInt throw NumberFormatException.
				type = Integer.parseInt(msg.getAction().get("type"));
			}
			switch (type) {
			case 0:
				showSystemWindow(context, msg);
				showNotification(context, msg);
				break;
			case 1:
				showNotification(context, msg);
				break;
			case 2:
				showSystemWindow(context, msg);
				break;
			default:
				showSystemWindow(context, msg);
				showNotification(context, msg);
				break;
			}
		}
    }
    
    /**
	 * 显示系统窗口
	 * @param msg 
	 */
	public void showSystemWindow(Context context, PushMsg msg) {
		// The property is only tested for emptiness; the icon shown is always
		// R.drawable.icon_noti.
		String appIconName = BasicAppConfig.getInstance()
				.getProperties().getProperty("app_icon_name");
		
		if (TextUtils.isEmpty(appIconName)) {
			return;
		}
		HeadsUpManager manage = HeadsUpManager.getInstant(context);
		// The action map's "action" value becomes the URI opened with ACTION_VIEW when the window
		// is tapped.
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getAction()
				.get("action")));
		// Request code 1 with FLAG_UPDATE_CURRENT means a matching pending intent is reused, with
		// its extras replaced by this intent's.
		PendingIntent pIntent = PendingIntent.getActivity(context, 1, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		HeadsUp.Builder builder = new HeadsUp.Builder(context);
		builder.setContentTitle(context.getString(R.string.headsup_manager_title_tx));
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS);
		builder.setSmallIcon(R.drawable.icon_noti);
		builder.setFullScreenIntent(pIntent, false);
		builder.setContentText(msg.getContent());
		HeadsUp headUp = builder.buildHeadUp();
		headUp.setSticky(true);
		manage.notify(1, headUp);
	}

	/**
	 * 通知栏
	 * 
	 * @param msg
	 */
	@SuppressLint("NewApi")
	public void showNotification(Context context, PushMsg msg) {
		String appIconName = BasicAppConfig.getInstance()
				.getProperties().getProperty("app_icon_name");

		if (TextUtils.isEmpty(appIconName)) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getAction()
				.get("action")));
		PendingIntent pIntent = PendingIntent.getActivity(context, 1, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Notification.Builder requires API 11, which is why the method carries SuppressLint
		// NewApi.
		Notification.Builder noBuilder = new Notification.Builder(context);
		noBuilder.setSmallIcon(R.drawable.icon_noti);
		noBuilder.setTicker(context.getString(R.string.notification_ticker_text));
		noBuilder.setContentTitle(context.getString(R.string.headsup_manager_title_tx));
		noBuilder.setContentText(msg.getContent());
		noBuilder.setContentIntent(pIntent);
		noBuilder.setNumber(1);
		// getNotification is the older name for build() and returns the same Notification.
		final Notification notification = noBuilder.getNotification();
		// The notification is removed from the shade once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A fixed id of 1 means each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(1, notification);
	}
}
