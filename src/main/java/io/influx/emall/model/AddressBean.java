/*
 * Holds one shipping address as nine string fields, filled either from a server JSON object or
 * from a Parcel so it can be passed between Android components. The JSON constructor copies only
 * the keys that are present. The Parcel constructor and writeToParcel must handle the same nine
 * fields in the same order, because a Parcel stores the strings by position and not by name.
 */
package io.influx.emall.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressBean implements Parcelable {

    private String id;
    private String name;
    private String mobile;
    private String zipcode;
    private String province;
    private String city;
    private String district;
    private String address;
    private String type;

    /**
     * Leaves every field null, for building an address by hand through the setters.
     */
    public AddressBean() {
    }

    /**
     * Each key is checked with has() first, so a key missing from the object leaves its field null
     * instead of taking the default that optString gives for absent keys; present values are
     * stored as their string form without validation.
     */
    public AddressBean(JSONObject jsonObject) {
        if (jsonObject.has("id")) {
            setId(jsonObject.optString("id"));
        }
        if (jsonObject.has("name")) {
            setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("mobile")) {
            setMobile(jsonObject.optString("mobile"));
        }
        if (jsonObject.has("zipcode")) {
            setZipcode(jsonObject.optString("zipcode"));
        }
        if (jsonObject.has("province")) {
            setProvince(jsonObject.optString("province"));
        }
        if (jsonObject.has("city")) {
            setCity(jsonObject.optString("city"));
        }
        if (jsonObject.has("district")) {
            setDistrict(jsonObject.optString("district"));
        }
        if (jsonObject.has("address")) {
            setAddress(jsonObject.optString("address"));
        }
        if (jsonObject.has("type")) {
            setType(jsonObject.optString("type"));
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field means changing both methods together, or values silently land in the
     * wrong fields, e.g. a mobile number ending up in zipcode.
     */
    protected AddressBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        zipcode = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        type = in.readString();
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an
     * instance from a received Parcel and newArray to allocate a typed array.
     */
    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel in) {
            return new AddressBean(in);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. Each field is written as a nullable string, so a field that was null
     * before parcelling reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(zipcode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        dest.writeString(type);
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
