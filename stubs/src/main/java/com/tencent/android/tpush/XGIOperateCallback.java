// Stand-in for the Tencent XG (信鸽) push SDK (not served on Maven Central): callback of XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
