// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): the QQ platform, ShareSDK.getPlatform(context, "QQ").
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static class ShareParams extends Platform.ShareParams {
    }
}
