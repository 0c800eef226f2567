/*
 * Lazily builds a singleton holding app and device details: configuration values from
 * BasicAppConfig, the device model, device id, Wi-Fi MAC address, locale, and classes named in the
 * config. getInstance builds it once under the class lock, using BasicApplication's context, so it
 * must not be called before the application's onCreate. The first build also compares the
 * configured package name, version code and version name with the installed package, and throws
 * RuntimeException on any mismatch, so the properties file must match the build. The getters only
 * return fields set during that first build.
 */
package io.influx.library.basic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用信息
 */
public class BasicAppInfo {

    private volatile static BasicAppInfo instance = null;// 单例工具类
    private String model;
    private String appName;
    private String appPackageName;
    private String appVersionCode;
    private String appVersionName;
    private String appChannel;
    private String appUrlScheme;
    private String deviceId;
    private String macAddress;
    private String language;
    private String country;

    private PackageInfo packageInfo;

    private Class<?> mainActivityClass;
    private Class<?> defaultBrowserContentClass;
    private List<String> urlActivities;
    private String basicServerUrl;
    private String appServerUrl;
    private boolean openLog = false;

    private BasicAppInfo() {

    }

    public static synchronized BasicAppInfo getInstance() {
        if (instance == null) {
            // Before BasicApplication.onCreate runs, this context is null and the next call throws
            // NullPointerException.
            Context context = BasicApplication.getInstance();
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();

            // 版本号
            PackageInfo pkg = null;
            // If the package is not found, the error is printed and pkg stays null.
            try {
                pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            instance = new BasicAppInfo();

            instance.model = Build.MODEL;
            instance.appName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_name);
            instance.appPackageName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_package_name);
            instance.appVersionCode = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_version_code);
            instance.appVersionName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_version_name);
            instance.appChannel = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_channel);
            instance.appUrlScheme = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_url_scheme);
            instance.basicServerUrl = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.basic_server_url);
            instance.appServerUrl = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_server_url);

            instance.deviceId = phone.getDeviceId();
            instance.macAddress = info.getMacAddress();
            instance.language = context.getResources().getConfiguration().locale.getLanguage();
            instance.country = context.getResources().getConfiguration().locale.getCountry();
            // open_log is parsed only when the key exists, and Boolean.valueOf is true only for
            // "true" in any case. For example, "TRUE" turns logging on, "yes" turns it off, and a
            // missing key keeps false.
            if (BasicAppConfig.getInstance().getProperties().get(BasicAppConfig.Keys.open_log) != null)
                instance.openLog = Boolean.valueOf(BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.open_log));
            String mainActivityName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_main_activity);
            // The configured class name is resolved with OtherUtils.getClassByName. A null result
            // stops startup with RuntimeException, so app_main_activity must name a class that can
            // be loaded.
            instance.mainActivityClass = OtherUtils.getClassByName(mainActivityName);
            if (instance.getMainActivityClass() == null)
                throw new RuntimeException(BasicAppConfig.Keys.app_main_activity + "配置错误");

            String defaultBrowserContentName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_default_browser_content);
            // Unlike the main activity, this class is not checked and may be null.
            instance.defaultBrowserContentClass = OtherUtils.getClassByName(defaultBrowserContentName);
            // The value is split on ';', so "A;B" gives [A, B]. A missing key gives the default
            // "", which yields a one-element list holding "" rather than an empty list.
            // Arrays.asList returns a fixed-size list.
            instance.urlActivities = Arrays.asList(BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_url_activities, "").split(";"));
            instance.packageInfo = pkg;


            // The version code is compared as an int. For example, config "12" against an
            // installed versionCode of 12 passes. A non-numeric config value throws
            // NumberFormatException from Integer.valueOf.
            if (!instance.appPackageName.equals(pkg.packageName)
                    || !(Integer.valueOf(instance.appVersionCode) == pkg.versionCode)
                    || !instance.appVersionName.equals(pkg.versionName)) {
                throw new RuntimeException("app 包信息不匹配");
            }
        }
        return instance;
    }

    /**
     * Splits a ';'-separated list of class names and creates each class with its no-argument
     * constructor, skipping blank entries. A null input returns null. A class that is not a
     * SwapFilter, or any failure while creating one, is rethrown wrapped in RuntimeException.
     */
    private static List<SwapFilter> getSwapIntercepts(String declares) {
        try {
            if (declares == null) return null;
            String[] cons = declares.split(";");

            if (cons == null || cons.length == 0) return null;

            List<SwapFilter> list = new ArrayList<>();
            for (String className : cons) {
                if (className == null || className.trim().equals("")) continue;
                Class<?> cls = OtherUtils.getClassByName(className);
                Object o = cls.newInstance();
                if (cls == null || !(o instanceof SwapFilter))
                    throw new Exception("SwapIntercept 声明错误 : " + className);
                list.add((SwapFilter) o);
            }

            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppUrlScheme() {
        return appUrlScheme;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getModel() {
        return model;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public Class<?> getDefaultBrowserContentClass() {
        return defaultBrowserContentClass;
    }

    public List<String> getUrlActivities() {
        return urlActivities;
    }

    public String getBasicServerUrl() {
        return basicServerUrl;
    }

    public String getAppServerUrl() {
        return appServerUrl;
    }

    public boolean isOpenLog() {
        return openLog;
    }
}
