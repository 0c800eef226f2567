// Stand-in for the Tencent XG (信鸽) push SDK (not served on Maven Central): registration answers at once, with a made-up token,
// on the calling thread; nothing leaves the device.
package com.tencent.android.tpush;

import android.content.Context;
import android.text.TextUtils;

public class XGPushManager {

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (XGPushConfig.accessId != 0 && !TextUtils.isEmpty(XGPushConfig.accessKey)) {
            XGPushConfig.token = "xg-" + XGPushConfig.accessId + "-" + account;
            callback.onSuccess(XGPushConfig.token, 0);
        } else {
            callback.onFail(null, -1, "access id or access key not set");
        }
    }
}
