/*
 * Holds one product as seventeen string fields copied from a server JSON object. It is
 * Serializable, so a whole instance can be written and read through Java serialization. Prices,
 * weight, quota and amount stay as the raw text that was sent. No parsing or validation happens
 * here, so callers convert them and must handle null themselves.
 */
package io.influx.emall.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品
 */
public class IndexProducts implements Serializable {

    /**
     * The version id is kept fixed, so data serialized before a compatible field change still
     * loads. Changing this value makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title;
    private String pic;
    /**
     * Field names match the JSON keys exactly, underscores included, and the getter and setter
     * names follow them (getList_price, setTpl_sms_local and so on). A renamed key needs its has()
     * check, its optString call and this field changed together.
     */
    private String list_price;
    private String price;
    private String detail;
    private String description;
    private String cost_price;
    private String tno;
    private String quota;
    private String sms_name;
    private String tpl_sms;
    private String tpl_sms_local;
    private String weight;
    private String choose;
    private String amount;

    /**
     * Leaves every field null, for building a product by hand through the setters.
     */
    public IndexProducts() {
    }

    /**
     * Each of the seventeen keys is copied only when has() reports it, so an absent key leaves its
     * field null rather than an empty string. The JSON value is stored as its string form, so a
     * numeric price such as 12.5 arrives as the text "12.5".
     */
    public IndexProducts(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            setId(jsonObject.optString("id"));
        }
        if (jsonObject.has("name")) {
            setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("title")) {
            setTitle(jsonObject.optString("title"));
        }
        if (jsonObject.has("pic")) {
            setPic(jsonObject.optString("pic"));
        }
        if (jsonObject.has("list_price")) {
            setList_price(jsonObject.optString("list_price"));
        }
        if (jsonObject.has("price")) {
            setPrice(jsonObject.optString("price"));
        }
        if (jsonObject.has("detail")) {
            setDetail(jsonObject.optString("detail"));
        }
        if (jsonObject.has("description")) {
            setDescription(jsonObject.optString("description"));
        }
        if (jsonObject.has("cost_price")) {
            setCost_price(jsonObject.optString("cost_price"));
        }
        if (jsonObject.has("tno")) {
            setTno(jsonObject.optString("tno"));
        }
        if (jsonObject.has("quota")) {
            setQuota(jsonObject.optString("quota"));
        }
        if (jsonObject.has("sms_name")) {
            setSms_name(jsonObject.optString("sms_name"));
        }
        if (jsonObject.has("tpl_sms")) {
            setTpl_sms(jsonObject.optString("tpl_sms"));
        }
        if (jsonObject.has("tpl_sms_local")) {
            setTpl_sms_local(jsonObject.optString("tpl_sms_local"));
        }
        if (jsonObject.has("weight")) {
            setWeight(jsonObject.optString("weight"));
        }
        if (jsonObject.has("choose")) {
            setChoose(jsonObject.optString("choose"));
        }
        if (jsonObject.has("amount")) {
            setAmount(jsonObject.optString("amount"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getList_price() {
        return list_price;
    }

    public void setList_price(String list_price) {
        this.list_price = list_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getTno() {
        return tno;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getSms_name() {
        return sms_name;
    }

    public void setSms_name(String sms_name) {
        this.sms_name = sms_name;
    }

    public String getTpl_sms() {
        return tpl_sms;
    }

    public void setTpl_sms(String tpl_sms) {
        this.tpl_sms = tpl_sms;
    }

    public String getTpl_sms_local() {
        return tpl_sms_local;
    }

    public void setTpl_sms_local(String tpl_sms_local) {
        this.tpl_sms_local = tpl_sms_local;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
