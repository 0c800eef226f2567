// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): the WeChat (微信好友) platform, ShareSDK.getPlatform(context, "Wechat").
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static class ShareParams extends Platform.ShareParams {
    }
}
