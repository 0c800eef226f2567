/*
 * Sends content to one platform through ShareSDK. Callers set a mode string and a ShareParams
 * object, then call share with a listener. share looks up the platform by mode and attaches the
 * listener. It then copies fields from ShareParams into the parameter type of the branch whose
 * ShareParams.ShareMode constant equals mode, and submits it. share throws if it runs before both
 * setters.
 */
package io.influx.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareTarget {

    private Context context;

    private ShareParams params;

    /**
     * Passed to ShareSDK.getPlatform and compared with ShareParams.ShareMode constants to choose
     * the branch.
     */
    private String mode;

    private Platform plat;

    public ShareTarget(Context context) {
        this.context = context;
    }

    public void share(PlatformActionListener platformActionListener){

        // Rejects a null or empty mode and a null params before any platform lookup.
        if (TextUtils.isEmpty(mode) || params == null){
            throw new RuntimeException("mode & params 不能为空！");
        }

        plat = ShareSDK.getPlatform(context,mode);

        // The listener is attached before the share call. A mode matching no branch still gets a
        // platform and listener, but nothing is shared.
        plat.setPlatformActionListener(platformActionListener);

        if (mode.equals(ShareParams.ShareMode.SHARETOWX)){

            Wechat.ShareParams sp = new Wechat.ShareParams();

            sp.setShareType(params.getShareType());

            sp.setTitle(params.getTitle());
            sp.setText(params.getText());
            sp.setUrl(params.getUrl());

            sp.setImageUrl(params.getImageUrl());
            sp.setImagePath(params.getImagePath());

            plat.share(sp);


        }else if(mode.equals(ShareParams.ShareMode.SHARETOWXFRIENDS)){

            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();

            sp.setShareType(params.getShareType());

            sp.setTitle(params.getTitle());
            sp.setText(params.getText());

            sp.setUrl(params.getUrl());

            sp.setImageUrl(params.getImageUrl());
            sp.setImagePath(params.getImagePath());

            plat.share(sp);

        }else if(mode.equals(ShareParams.ShareMode.SHARETOQQ)){
            QQ.ShareParams sp = new QQ.ShareParams();

            sp.setTitle(params.getTitle());
            sp.setText(params.getText());

            // The QQ branch sends the link as a title URL and sets no share type.
            sp.setTitleUrl(params.getUrl());

            sp.setImageUrl(params.getImageUrl());
            sp.setImagePath(params.getImagePath());

            plat.share(sp);

        }else if(mode.equals(ShareParams.ShareMode.SHARETOEMAIL)){

            ShortMessage.ShareParams sp = new ShortMessage.ShareParams();

            sp.setAddress(params.getAddress());

            sp.setTitle(params.getTitle());
            // The URL has no field of its own here, so it follows the text after a tab: text "Hi"
            // and url "u" become "Hi\tu", and a null url yields "Hi\tnull".
            sp.setText(params.getText() + "\t" + params.getUrl());

            sp.setImageUrl(params.getImageUrl());
            sp.setImagePath(params.getImagePath());

            plat.share(sp);

        }else if(mode.equals(ShareParams.ShareMode.SHARETOMESSAGE)){

            Email.ShareParams sp = new Email.ShareParams();

            sp.setAddress(params.getAddress());

            sp.setTitle(params.getTitle());
            sp.setText(params.getText() + "\t" + params.getUrl());

            sp.setImageUrl(params.getImageUrl());
            sp.setImagePath(params.getImagePath());

            plat.share(sp);

        }

    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setParams(ShareParams params) {
        this.params = params;
    }
}
