// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): the WeChat Moments (朋友圈) platform, ShareSDK.getPlatform(context, "WechatMoments").
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static class ShareParams extends Platform.ShareParams {
    }
}
