/*
 * Describes one payment option, with mode, name and pic read from a JSON object, plus a local
 * selection flag that the JSON never sets.
 */
package io.influx.emall.model;

import org.json.JSONObject;

/**
 * 支付方式
 */
public class PayMethod {
    private String mode;
    private String name;
    private String pic;
    /**
     * This is UI state only and not part of the server data. It starts false, so a freshly parsed
     * list has no option selected until the caller marks one with setIsSelect.
     */
    private boolean isSelect;

    public PayMethod(JSONObject jsonObject) {
        if (jsonObject.has("mode")) {
            setMode(jsonObject.optString("mode"));
        }
        if (jsonObject.has("name")) {
            setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("pic")) {
            setPic(jsonObject.optString("pic"));
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
