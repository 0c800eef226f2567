// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): the SMS (短信) platform, ShareSDK.getPlatform(context, "ShortMessage").
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static class ShareParams extends Platform.ShareParams {
    }
}
