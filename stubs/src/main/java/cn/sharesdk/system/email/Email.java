// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): the e-mail platform, ShareSDK.getPlatform(context, "Email").
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static class ShareParams extends Platform.ShareParams {
    }
}
