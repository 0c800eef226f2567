/*
 * Keeps the user's delivery addresses: fetches the list from EmallApi.getAddressList, parses it
 * into AddressBean objects and reports the outcome through OnRequsetAddressListener on the main
 * thread. One address is persisted in the "emall_address" SharedPreferences file through
 * saveAddress and read back through getAddress. Constructing the manager starts a fetch at once,
 * and each successful fetch seeds that stored address with the first list entry when none is
 * stored yet. The parsed list lives in one field that every successful response clears and
 * refills.
 */
package io.influx.emall.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.influx.emall.service.EmallApi;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddressManager {

    /**
     * Exactly one callback fires per request: onSuccess when the response's "result" is "1",
     * onFail for any other "result", and onError for a network error, blank or non-JSON text, or a
     * JSONException.
     */
    public interface OnRequsetAddressListener {

        void onSuccess(List<AddressBean> addressList);

        void onFail();

        void onError();

    }

    private static AddressManager my = null;
    /**
     * Listeners receive this same instance, so a later successful fetch clears and refills a list
     * a caller may still be holding.
     */
    private List<AddressBean> addressList = new ArrayList<AddressBean>();

    public static AddressManager getMy() {
        if (my == null) {
            my = new AddressManager();
        }
        return my;
    }

    /**
     * Passes a null listener, so this first fetch only fills addressList and seeds the stored
     * default address.
     */
    public AddressManager() {
        requsetAddressList(null);
    }

    public void requsetAddressList(final OnRequsetAddressListener listener) {

        EmallApi.getAddressList(new StringHttpRequestListener() {

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("EmallApi.getAddressList() result=" + result);
                // Only text whose first character is "{" or "[" is handed to the JSON parser, and
                // anything else takes the onError path.
                if (TextUtils.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("["))) {
                    if (listener != null) {
                        listener.onError();
                    }
                } else {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        if (TextUtils.equals("1", jsonObject.optString("result"))) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Clearing first makes the list mirror the latest response instead of
                            // accumulating duplicates across calls.
                            addressList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                                addressList.add(new AddressBean(jsonObject2));
                            }

                            // A stored address is detected through getAddress, so an existing
                            // choice is never overwritten here; with an empty "data" array nothing
                            // is saved.
                            if (getAddress() == null && addressList != null && addressList.size() > 0) {
                                AddressBean saveBean = addressList.get(0);
                                saveAddress(saveBean);
                            }

                            if (listener != null) {
                                listener.onSuccess(addressList);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }
            }

        });
    }

    /**
     * Overwrites all nine keys together, and commit() writes them synchronously before returning,
     * so a getAddress call right after sees the new values.
     */
    public void saveAddress(AddressBean addressBean) {
        SharedPreferences sp = BasicApplication.getInstance().getSharedPreferences("emall_address", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id", addressBean.getId());
        editor.putString("name", addressBean.getName());
        editor.putString("address", addressBean.getAddress());
        editor.putString("district", addressBean.getDistrict());
        editor.putString("city", addressBean.getCity());
        editor.putString("province", addressBean.getProvince());
        editor.putString("zipcode", addressBean.getZipcode());
        editor.putString("mobile", addressBean.getMobile());
        editor.putString("type", addressBean.getType());
        editor.commit();
    }

    public AddressBean getAddress() {
        SharedPreferences sp = BasicApplication.getInstance().getSharedPreferences("emall_address", Activity.MODE_PRIVATE);
        AddressBean addressBean = null;
        // A stored record counts as present only when its "id" is non-empty; otherwise null is
        // returned, and any missing field of a present record reads as "".
        if (!TextUtils.isEmpty(sp.getString("id", ""))) {
            addressBean = new AddressBean();
            addressBean.setId(sp.getString("id", ""));
            addressBean.setName(sp.getString("name", ""));
            addressBean.setAddress(sp.getString("address", ""));
            addressBean.setDistrict(sp.getString("district", ""));
            addressBean.setCity(sp.getString("city", ""));
            addressBean.setProvince(sp.getString("province", ""));
            addressBean.setZipcode(sp.getString("zipcode", ""));
            addressBean.setMobile(sp.getString("mobile", ""));
            addressBean.setType(sp.getString("type", ""));
        }

        return addressBean;
    }

}
