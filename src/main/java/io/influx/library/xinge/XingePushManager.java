/*
 * Lazily created singleton that configures and registers the XG push SDK. init stores the debug
 * flag and then creates the instance. The constructor applies that flag, reads the access id and
 * key from XingeParameters, and registers with the device id as the account; the registration
 * callbacks only log.
 */
package io.influx.library.xinge;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;

import java.util.Map;

public class XingePushManager
{
	private static XingePushManager instance=null;
	
	/**
	 * Only read by the constructor, so calling init after the instance exists changes the field
	 * but has no effect on the SDK.
	 */
	private static boolean isdebug=false;
	
	public static synchronized XingePushManager getInstance()
	{
		// Synchronized so concurrent first calls build and register only once.
		if(instance==null)
			instance=new XingePushManager();	
		
		return instance;	
	}
	
	
	public XingePushManager()
	{
		XGPushConfig.enableDebug(BasicApplication.getInstance(), isdebug);

		Map<String, String> keys=XingeParameters.getParameters();
		
		// With no parameters, which happens when neither the cache nor push.param has data,
		// nothing registers. The instance is still cached, so later getInstance calls do not
		// retry.
		if(keys!=null)
		{	
			// A missing or non-numeric push_accessid makes parseLong throw. The exception leaves
			// getInstance and instance stays null.
			XGPushConfig.setAccessId(BasicApplication.getInstance(), Long.parseLong(keys.get("push_accessid")));

			XGPushConfig.setAccessKey(BasicApplication.getInstance(), keys.get("push_accesskey"));

			String accountId=BasicAppInfo.getInstance().getDeviceId();
			
			LogUtils.i("XgPush register :\npush_accessid="+keys.get("push_accessid")+",\naccountId="+accountId);
			
			XGPushManager.registerPush(BasicApplication.getInstance(), accountId, new XGIOperateCallback() {

				@Override
				public void onSuccess(Object data, int flag) {

					LogUtils.i("XgPush register Success!");

					String xgToken = XGPushConfig.getToken(BasicApplication.getInstance());

					LogUtils.i("XgPush Token="+xgToken);

				}

				@Override
				public void onFail(Object data, int errCode, String msg) {

					LogUtils.i("XgPush register onFail!");

					LogUtils.i("onFail! msg:"+msg);

				}
			});
		}
	}
	
	/**
	 * 启用信鸽
	 * @param isDebug  是否打开debug功能
	 */
	public static void init(boolean isDebug)
	{
		// Must be set before getInstance builds the instance, because the constructor reads it
		// only once.
		isdebug=isDebug;
		getInstance();
	}
}
