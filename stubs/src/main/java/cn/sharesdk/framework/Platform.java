// Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central): a share target; share() keeps what was shared
// (getLastShared) and answers the listener's onComplete on the calling thread; nothing leaves the device.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private HashMap<String, Object> lastShared;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShared = new HashMap<String, Object>(params.values);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(lastShared));
        }
    }

    /** test-facing: the last shared params, keys as the setters' names ("title", "text", "url", "titleUrl", ...), or null */
    public HashMap<String, Object> getLastShared() {
        return lastShared;
    }

    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setAddress(String address) {
            values.put("address", address);
        }
    }
}
