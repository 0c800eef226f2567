/*
 * Mutable set of sharing inputs: a type number, title, text, link, an image given by URL or by
 * local path, and a recipient address for mail or SMS, all set through plain getters and setters.
 * ShareMode collects the target platform names as string constants. Fields never set stay null,
 * and shareType stays 0.
 */
package io.influx.share;

/**
 * 分享参数
 */
public class ShareParams {

    /**
     * 分享平台，值为 ShareSDK.getPlatform 使用的平台名称
     */
    public static class ShareMode {
        /**
         * These strings are used as platform names, so any change of spelling or case breaks the
         * match.
         */
        public static final String SHARETOWX = "Wechat";
        public static final String SHARETOWXFRIENDS = "WechatMoments";
        public static final String SHARETOQQ = "QQ";
        public static final String SHARETOEMAIL = "Email";
        public static final String SHARETOMESSAGE = "ShortMessage";
    }

    /**
     * A plain int, separate from the ShareMode name strings; it is 0 until set.
     */
    private int shareType;

    private String title;

    private String text;

    private String url;

    /**
     * Both imageUrl and imagePath can be set, and this class does not check which one is filled.
     */
    private String imageUrl;

    private String imagePath;

    //邮件、短信的接收地址
    private String address;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
