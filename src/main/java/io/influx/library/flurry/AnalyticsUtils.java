/*
 * Wraps Flurry analytics in a lazily created singleton. Its API key comes from BasicAppConfig, and
 * Flurry is initialized only when that key is non-empty. Every session and event method checks the
 * stored key first and does nothing without one, so a missing key turns the class into a silent
 * no-op. Flurry exceptions are swallowed, and some are logged.
 */
package io.influx.library.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import io.influx.library.basic.BasicAppConfig;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

	private String mApiKey;
	private BasicApplication mContext;
	private BasicAppInfo appInfo;
	private static volatile AnalyticsUtils instance = null;

	/**
	 * The method is synchronized, so only one instance is built. mApiKey is set only for a
	 * non-empty key and otherwise stays null, which is what the null and empty checks in the other
	 * methods rely on.
	 */
	public synchronized static AnalyticsUtils getInstance() {
		if (instance == null) {
			instance = new AnalyticsUtils();
			instance.mContext = BasicApplication.getInstance();
			instance.appInfo= BasicAppInfo.getInstance();
			String flurry_api_key = (String) BasicAppConfig.getInstance().getProperties().get(BasicAppConfig.Keys.flurry_api_key);
			if (!TextUtils.isEmpty(flurry_api_key)) {
				instance.setmApiKey(flurry_api_key);
				FlurryAgent.setLogEnabled(false);
				FlurryAgent.init(instance.mContext, flurry_api_key);
			}
		}
		return instance;
	}

	public String getmApiKey() {
		return mApiKey;
	}

	public void setmApiKey(String mApiKey) {
		this.mApiKey = mApiKey;
	}

	/**
	 * Only forces the singleton, and thus Flurry, to be set up early.
	 */
	public static void init() {
		getInstance();
	}

	/**
	 * Calls into Flurry are skipped without a key, and any exception is discarded so analytics can
	 * never crash the caller.
	 */
	public void StartSession(Context context) {
		try {
			if (!TextUtils.isEmpty(mApiKey)) {
				FlurryAgent.onStartSession(context);
			}
		} catch (Exception e) {
		}
	}

	public void StopSession(Context context) {
		try {
			if (!TextUtils.isEmpty(mApiKey)) {
				FlurryAgent.onEndSession(context);
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unchecked")
	public void addEvent(Class clazz) {
		try {
			if (mApiKey == null) {

			} else if (clazz == null) {

			} else if (clazz.getName() == null) {

			} else {
				String resName;
				// Classes inside the app package are named by their simple name, e.g.
				// "com.app.ui.Home" with package "com.app" gives "Home". Others keep their full
				// name with dots turned into underscores, e.g. "org.x.Foo" gives "org_x_Foo".
				if(	clazz.getName().startsWith(appInfo.getAppPackageName())){
					resName = clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1);
				}else{
					resName = clazz.getName().replace(".", "_");
				}
				if (resName != null && !resName.equals("")) {
					resName = "flurry_" + resName;
				}
				// A string resource named after the result, such as "flurry_Home", supplies the
				// event name when it exists; otherwise the raw resource name itself is sent.
				int resId = OtherUtils.getResId(resName, "string");
				if (resId != 0) {
					String tag = mContext.getResources().getString(resId);
					FlurryAgent.onEvent(tag);
				} else {
					FlurryAgent.onEvent(resName);
				}
			}
		} catch (Exception e) {
		}
	}

	public void addEvent(int StringId) {
		try {
			if (mApiKey == null) {
			} else {
				FlurryAgent.onEvent(mContext.getResources().getString(StringId));
			}
		} catch (Exception e) {
		}
	}

	public void addEvent(String msg) {
		try {
			if (mApiKey == null) {
			} else {
				FlurryAgent.onEvent(msg);
			}
		} catch (Exception e) {
		}
	}

	public void logEvent(String eventId) {
		if (!TextUtils.isEmpty(eventId)) {
			try {
				if (!TextUtils.isEmpty(mApiKey)) {
					FlurryAgent.logEvent(eventId);
				}
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
		}
	}

	/**
	 * Sends a single-entry parameter map; eventValue may be empty or null, but eventId and
	 * eventName must both be non-empty or nothing is logged.
	 */
	public void logEvent(String eventId, String eventName, String eventValue) {
		if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventName)) {
			try {
				Map<String, String> eMap = new HashMap<String, String>();
				eMap.put(eventName, eventValue);
				if (!TextUtils.isEmpty(mApiKey)) {
					FlurryAgent.logEvent(eventId, eMap);
				}
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
		}
	}

}
