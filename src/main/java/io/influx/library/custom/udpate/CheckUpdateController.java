/*
 * Reads the "CheckUpdate" map from Initial.commonData. When both "release_note" and "url" are
 * non-empty, it shows an AppUpdateDialog over other windows and returns true. In every other case
 * it shows nothing and returns false.
 */
package io.influx.library.custom.udpate;

import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import io.influx.library.basic.BasicApplication;
import io.influx.library.initial.Initial;

import java.util.Map;

public class CheckUpdateController {
	public final static String PARAMS_RELEASE_NOTE = "params_release_note";
	public final static String PARAMS_RELEASE_URL = "params_release_url";

	@SuppressWarnings("unchecked")
	public static boolean check() {
		boolean result = false;
		// A missing commonData or a missing "CheckUpdate" entry both yield false without showing
		// anything.
		if (Initial.commonData != null && Initial.commonData.get("CheckUpdate") != null) {
			Map<String, String> checkUpdate = (Map<String, String>) Initial.commonData.get("CheckUpdate");
			if (checkUpdate.size() >= 1) {
				if (!TextUtils.isEmpty(checkUpdate.get("release_note")) && !TextUtils.isEmpty(checkUpdate.get("url"))) {
					AppUpdateDialog appUpdateDialog = new AppUpdateDialog(BasicApplication.getInstance());
					//应用Context没有窗口token，以悬浮窗显示
					appUpdateDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					appUpdateDialog.show();
					// Called after show(), because the first show() runs the dialog's onCreate,
					// which looks up the text view that setValue writes to.
					appUpdateDialog.setValue(checkUpdate.get("release_note"), checkUpdate.get("url"));
					result = true;
				}
			}
		}
		return result;
	}
}
