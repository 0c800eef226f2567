// Stand-in for the Tencent XG (信鸽) push SDK (not served on Maven Central): keeps access id, key, debug flag and token in memory.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static long accessId;
    static String accessKey;
    static boolean debug;
    static String token;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }

    /** 注册成功后的 token，未注册时为 null */
    public static String getToken(Context context) {
        return token;
    }
}
