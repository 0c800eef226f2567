/*
 * Builds the app server requests for the shop screens. Every method targets the URL from
 * BasicAppInfo.getInstance().getAppServerUrl(), names its endpoint with a controller and an action
 * parameter, adds its own arguments, and then calls addAppInfoParams. Most methods pass the
 * request to send with the caller's StringHttpRequestListener. help, aboutUs and im send nothing
 * and return getFullUrl instead, so the caller gets the address of a page to open. getCode is the
 * only method that uses GET. Because the URL comes from BasicAppInfo, BasicApplication's onCreate
 * must have run before any of these methods is called.
 */
package io.influx.emall.service;

import android.text.TextUtils;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

/**
 * 网络访问接口
 */
public class EmallApi {

    /**
     * Calls products/focus with no arguments of its own.
     */
    public static void initFocus(StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "focus");

        // App-info parameters are appended after the endpoint parameters in every method, just
        // before the request is sent or turned into a URL.
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls products/index for a page of the product list.
     */
    public static void initIndex(String index, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "index");
        // Page "1" sends no index parameter, while any other value is sent as given. For example,
        // "3" adds index=3 and "1" adds nothing. TextUtils.equals does not throw when index is
        // null.
        if (!TextUtils.equals(index, "1")) {
            httpRequest.addTextParam("index", index + "");
        }
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls products/detail for the product whose id is given.
     */
    public static void detailInfo(String id, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "detail");
        httpRequest.addTextParam("id", id);
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls orders/my. Unlike initIndex, it always sends index, including "1".
     */
    public static void orderList(String index, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "my");
        httpRequest.addTextParam("index", index);
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls profile/address and adds no argument of its own.
     */
    public static void getAddressList(StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "address");
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls payment/mode and adds no argument of its own.
     */
    public static void payMethod(StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "payment");
        httpRequest.addTextParam("action", "mode");

        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls profile/saveaddress and adds only the controller, the action and the app-info
     * parameters.
     */
    public static void saveAddress(StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "saveaddress");

        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Builds the mall/help request with source=app and returns only its full URL, so no network
     * call happens here.
     */
    public static String help() {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mall");
        httpRequest.addTextParam("action", "help");
        httpRequest.addTextParam("source", "app");
        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }

    /**
     * Same as help, but for the mall/about page.
     */
    public static String aboutUs() {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mall");
        httpRequest.addTextParam("action", "about");
        httpRequest.addTextParam("source", "app");
        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }

    /**
     * Same as help, but for the services/im page.
     */
    public static String im() {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "services");
        httpRequest.addTextParam("action", "im");
        httpRequest.addTextParam("source", "app");
        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }

    /**
     * Calls event/set. Mode 0 sends event ADDTOCART together with productId, and mode 1 sends
     * CHECKOUT without an id. Any other mode sends the request with no event parameter, and
     * productId is read only in mode 0.
     */
    public static void eventSet(int mode, String productId, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "event");
        httpRequest.addTextParam("action", "set");
        if (mode == 0) {
            //购物车模式
            httpRequest.addTextParam("event", "ADDTOCART");
            httpRequest.addTextParam("id", productId);
        } else if (mode == 1) {
            //结算模式
            httpRequest.addTextParam("event", "CHECKOUT");
        }
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);

    }

    /**
     * Calls orders/checkout and adds no argument of its own.
     */
    public static void checkOut(StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "checkout");
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

    /**
     * Calls orders/confirm with the cart, address and remark strings.
     */
    public static void confirm(String cart, String address, String remark, String code, String check, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "confirm");
        httpRequest.addTextParam("cart", cart);
        httpRequest.addTextParam("address", address);
        httpRequest.addTextParam("remark", remark);
        // code is sent only together with a non-empty check. If check is null or "", code is
        // dropped even when it is set.
        if (!TextUtils.isEmpty(check)) {
            httpRequest.addTextParam("code", code);
            httpRequest.addTextParam("check", check);
        }
        httpRequest.addAppInfoParams();
        // Logs the complete URL through LogUtils before sending.
        LogUtils.i("confirm.url", "" + httpRequest.getFullUrl());
        httpRequest.send(listener);
    }

    /**
     * Calls detail/getcode with GET, sending mobile and sending md5Key under the name check.
     */
    public static void getCode(String mobile, String md5Key, StringHttpRequestListener listener) {
        HttpRequest httpRequest = new HttpRequest("GET", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "detail");
        httpRequest.addTextParam("action", "getcode");
        httpRequest.addTextParam("mobile", mobile);
        httpRequest.addTextParam("check", md5Key);
        httpRequest.addAppInfoParams();
        httpRequest.send(listener);
    }

}
