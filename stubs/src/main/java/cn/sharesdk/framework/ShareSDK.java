// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): one Platform per name
// ("Wechat", "WechatMoments", "QQ", "Email", "ShortMessage"), null for any other name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    static {
        platforms.put("Wechat", new Wechat());
        platforms.put("WechatMoments", new WechatMoments());
        platforms.put("QQ", new QQ());
        platforms.put("Email", new Email());
        platforms.put("ShortMessage", new ShortMessage());
    }

    public static Platform getPlatform(Context context, String name) {
        return platforms.get(name);
    }
}
