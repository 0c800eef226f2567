// Stand-in for the Tencent XG (信鸽) push SDK (not served on Maven Central): a received text message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;

    public XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
