/*
 * Holds one home-page ad item as a pid and a pic string, copied from a JSON object. A key missing
 * from the object leaves that field null, and there is no other logic.
 */
package io.influx.emall.model;

import org.json.JSONObject;

/**
 * 首页广告商品
 */
public class FocusProducts {
    private String pid;
    private String pic;

    public FocusProducts(JSONObject jsonObject) {
        if (jsonObject.has("pid")) {
            setPid(jsonObject.optString("pid"));
        }
        if (jsonObject.has("pic")) {
            setPic(jsonObject.optString("pic"));
        }
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
