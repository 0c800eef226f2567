/*
 * Builds and sends one HTTP GET or POST request through HttpURLConnection. It collects text
 * parameters, with controller and action held apart from the map, plus file parameters for POST
 * and an optional MD5 signature stored as the "key" parameter. Callers chain the add and remove
 * methods, call addEncryption after all text parameters are set because it locks them, then call
 * send (thread pool) or syncSend (current thread). syncSend drives the listener through onPrepare,
 * onConnectionSetting, onResponseCodeChange, onSuccess or onError, and onFinally, and posts the
 * MainThread callbacks to the UI thread. GET parameters go into the query string from getFullUrl,
 * and POST parameters go into a multipart/form-data body.
 */
package io.influx.library.web;

import android.text.TextUtils;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.basic.BasicUser;
import io.influx.library.exceptions.OutOfFileMaxSizeException;
import io.influx.library.utils.MD5Utils;
import io.influx.library.utils.NetUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {

    /**
     * Milliseconds (5000). It is applied only as the connect timeout; no read timeout is set here.
     */
    private static final int TIME_OUT_VALUE = 5 * 1000;

    /**
     * Multipart delimiter. Each part starts with "--" + BOUNDARY and the body ends with "--" +
     * BOUNDARY + "--".
     */
    private static final String BOUNDARY = "---------------------------7db1c523809b2";

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Base address fixed by the constructor: mainUrl, plus subUrl when subUrl is not blank.
     */
    private String urlStr;

    /**
     * POST body stream. syncSend opens it before the write helpers run, and the finally block
     * closes it and sets it to null.
     */
    private DataOutputStream ds;

    private HttpURLConnection connection;

    /**
     * Holds every text parameter except controller and action, which addTextParam routes to their
     * own fields.
     */
    private Map<String, String> textParams = new HashMap<String, String>();

    private Map<String, File> fileParams = new HashMap<String, File>();

    /**
     * Limit on the summed size of all added files: 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    private long maxFileSize = 3 * 1024 * 1024;

    /**
     * Running total of file sizes, increased by each accepted addFileParam call.
     */
    private long currentFileSize = 0;

    /**
     * Set only when addEncryption gets a non-null digest. Once it is true, addTextParam,
     * removeTextParam and addAppInfoParams throw.
     */
    private boolean isEncrypted = false;

    private String encryptedKey;

    private String controller = "";

    private String action = "";

    private String requestMethod = RequestMethod.GET;

    /**
     * True only while connection.connect() is running.
     */
    public boolean isLoading = false;

    public String getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * The only two method names the constructor accepts.
     */
    public class RequestMethod {
        public static final String POST = "POST";

        public static final String GET = "GET";
    }

    /**
     * -1 and -2 lie outside the HTTP status range. syncSend reports CONNECT_NOT_NET through
     * onResponseCodeChange when there is no network; the other constants equal the
     * HttpURLConnection codes.
     */
    public class ResponseStatus {
        public static final int CONNECT_TIME_OUT = -1;

        public static final int CONNECT_NOT_NET = -2;

        public static final int CONNECT_200 = HttpURLConnection.HTTP_OK;

        public static final int CONNECT_301 = HttpURLConnection.HTTP_MOVED_PERM;

        public static final int CONNECT_302 = HttpURLConnection.HTTP_MOVED_TEMP;

        public static final int CONNECT_400 = HttpURLConnection.HTTP_BAD_REQUEST;

        public static final int CONNECT_404 = HttpURLConnection.HTTP_NOT_FOUND;

        public static final int CONNECT_500 = HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    public HttpRequest(String requestMethod, String mainUrl, String subUrl) {
        if (requestMethod == null || !(requestMethod.equals(RequestMethod.GET) || requestMethod.equals(RequestMethod.POST))) {
            throw new RuntimeException("暂时只支持GET或POST方法，请参照HttpRequest.RequestMethod类");
        }
        this.requestMethod = requestMethod;
        if (subUrl != null && !subUrl.trim().equals("")) {
            this.urlStr = mainUrl + subUrl;
        } else {
            this.urlStr = mainUrl;
        }
    }

    /**
     * 获取GET请求的url，如果没有GET参数则返回原url
     */
    public String getFullUrl() {
        StringBuffer fullUrl = new StringBuffer(128);
        fullUrl.append(urlStr);
        // With no text parameters and empty controller and action, the base url is returned
        // untouched.
        if ((textParams != null && textParams.size() > 0) || !TextUtils.isEmpty(controller) || !TextUtils.isEmpty(action)) {
            //先判断url后面是否跟着"?"
            if (!fullUrl.toString().contains("?")) {
                fullUrl.append("?");
            } else {
                fullUrl.append("&");
            }
            // The skip test is a case-insensitive substring match on the whole url, so a path that
            // merely contains the word "controller" also suppresses this parameter. The same
            // applies to "action" below.
            if (!urlStr.toLowerCase().contains("controller")
                    && controller != null && !controller.trim().equals("")) {
                fullUrl.append("controller=" + controller + "&");
            }

            if (!urlStr.toLowerCase().contains("action")
                    && action != null && !action.trim().equals("")) {
                fullUrl.append("action=" + action + "&");
            }

            // Values use the one-argument URLEncoder.encode, which relies on the platform default
            // charset. Keys, controller and action are not encoded, a null value yields "key=",
            // and HashMap iteration order is unspecified.
            for (Map.Entry<String, String> en : textParams.entrySet()) {
                if (en.getValue() != null) {
                    fullUrl.append(en.getKey() + "=" + URLEncoder.encode(en.getValue()) + "&");
                } else {
                    fullUrl.append(en.getKey() + "=" + "&");
                }
            }
            //去掉最后面的&
            if (fullUrl.lastIndexOf("&") == fullUrl.length() - 1) {
                fullUrl.deleteCharAt(fullUrl.lastIndexOf("&"));
            }
        }
        return fullUrl.toString();
    }

    /**
     * 加入前置参数
     */
    public HttpRequest addAppInfoParams() {
        if (isEncrypted) {
            throw new RuntimeException("请求已经加密，不能再更改文本参数");
        }
        BasicAppInfo appInfo = BasicAppInfo.getInstance();
        // device_id and asid both carry the device id. put overwrites any earlier values under
        // these keys.
        textParams.put("device_id", appInfo.getDeviceId());
        textParams.put("asid", appInfo.getDeviceId());
        textParams.put("version", appInfo.getAppVersionCode());
        textParams.put("device", appInfo.getModel());
        textParams.put("m", appInfo.getMacAddress());
        textParams.put("bundle_id", appInfo.getPackageInfo().packageName);
        textParams.put("app_name", appInfo.getAppName());
        textParams.put("channel", appInfo.getAppChannel());
        textParams.put("idiom", "Android");
        textParams.put("language", appInfo.getLanguage() + "-" + appInfo.getCountry());
        textParams.put("uid", BasicUser.getUserId());
        return this;
    }

    /**
     * 加密请求，请在所有请求参数都加入后调用
     */
    public HttpRequest addEncryption() {
        // Signs the parameters by sorting the keys, appending key=value& to a fixed prefix,
        // dropping the last '&' and hashing. Example: {b="2", a="1"} hashes prefix + "a=1&b=2".
        // Controller and action sit outside textParams, so they are not signed. An empty map
        // leaves the request unsigned and editable.
        List<String> keys = new ArrayList<String>();
        keys.addAll(textParams.keySet());
        if (keys != null && keys.size() > 0) {
            StringBuffer sb = new StringBuffer(128);
            Collections.sort(keys);
            sb.append("SIGN_SALT_PLACEHOLDER");
            for (String key : keys) {
                String value = textParams.get(key);
                if (value != null) {
                    sb.append(key + "=" + value + "&");
                } else {
                    sb.append(key + "=" + "&");
                }
            }
            // With at least one key the buffer always ends in '&', so the deletion removes exactly
            // that trailing separator.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf("&"));
            }
            //进行MD5加密
            String encodeValue = MD5Utils.enCode(sb.toString());
            // If MD5Utils returns null, no key is added and the text parameters stay editable.
            if (encodeValue != null) {
                textParams.put("key", encodeValue.toLowerCase());
                encryptedKey = encodeValue.toLowerCase();
                isEncrypted = true;
            }
        }
        return this;
    }

    /**
     * 增加GET或POST文本参数，value为null时存为空字符串
     */
    public HttpRequest addTextParam(String key, String value) {
        if (isEncrypted) {
            throw new RuntimeException("请求已经加密，不能再更改文本参数");
        }
        // A null key is ignored. Controller and action match case-insensitively after trimming and
        // keep the value as given, even null. Other values are trimmed, and null becomes "".
        if (key != null) {
            if (key.trim().toLowerCase().equals("controller")) {
                this.controller = value;
            } else if (key.trim().toLowerCase().equals("action")) {
                this.action = value;
            } else {
                textParams.put(key.trim(), value != null ? value.trim() : "");
            }
        }
        return this;
    }

    /**
     * 获取文本参数
     */
    public String getTextParam(String key) {
        // Routes lookups the same way addTextParam stores them, so controller and action come from
        // their fields.
        if (key != null) {
            if (key.trim().toLowerCase().equals("controller")) {
                return this.controller;
            } else if (key.trim().toLowerCase().equals("action")) {
                return this.action;
            } else {
                String value = textParams.get(key.trim());
                return value;
            }
        } else {
            return null;
        }
    }

    /**
     * 增加文件参数，只支持POST方法
     */
    public HttpRequest addFileParam(String key, File file) throws OutOfFileMaxSizeException {

        // The key must be non-null because it is trimmed. The size check runs before the put, so a
        // rejected file leaves the total unchanged. Example: with 2 MiB already added, a 1.5 MiB
        // file makes 3.5 MiB, which exceeds 3 MiB and throws OutOfFileMaxSizeException.
        if (file == null || !file.isFile()) {
            throw new RuntimeException("必须传入文件参数");
        }
        if (currentFileSize + file.length() > maxFileSize) {
            throw new OutOfFileMaxSizeException(currentFileSize + file.length(), maxFileSize);
        }
        fileParams.put(key.trim(), file);
        currentFileSize = currentFileSize + file.length();
        return this;
    }

    /**
     * 移除文本参数
     */
    public HttpRequest removeTextParam(String key) {
        // Unlike addTextParam, a null key here fails at trim(). Controller and action are reset to
        // "" rather than null.
        if (isEncrypted) {
            throw new RuntimeException("请求已经加密，不能再更改文本参数");
        }
        if (key.trim().toLowerCase().equals("controller")) {
            this.controller = "";
        } else if (key.trim().toLowerCase().equals("action")) {
            this.action = "";
        } else {
            textParams.remove(key.trim());
        }
        return this;
    }

    /**
     * 移除文件参数
     */
    public HttpRequest removeFileParam(String key) {
        // File parameters are not part of the signature, so this works even after addEncryption.
        fileParams.remove(key.trim());
        return this;
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }

    /**
     * 在线程池中异步发送请求
     */
    public void send(final HttpRequestListener listener) {

        // Runs syncSend on a pool thread. Every listener callback except the MainThread ones runs
        // on that thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncSend(listener);
            }
        });

    }

    public void syncSend(HttpRequestListener listener) {
        if (listener != null) {
            try {
                // A failure in onPrepare returns before the try block, so onFinally is not called
                // and no connection is opened.
                listener.onPrepare(this);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
                //执行失败的主线程方法
                doSyncOnError(listener,e);
                return;
            }
        }

        //如果是get，强制不能带文件
        if (this.requestMethod.equals(RequestMethod.GET) && fileParams != null && fileParams.size() > 0) {
            throw new RuntimeException("网络请求get方法不能带文件参数！");
        }
        try {
            // With no network, onResponseCodeChange(-2) fires, then the thrown exception goes to
            // the catch below, so onError and onErrorMainThread also run.
            if (!NetUtils.isNetworkConnected()) {
                //无网络回调
                if (listener != null) {
                    listener.onResponseCodeChange(ResponseStatus.CONNECT_NOT_NET);
                }
                throw new Exception("没有网络");
            }
            StringBuilder finalUrl = new StringBuilder(urlStr);
            //先判断url中是否有?,或者带controller,action
            if (!urlStr.toLowerCase().contains("?")) {
                finalUrl.append("?");
            } else {
                finalUrl.append("&");
            }
            if (!urlStr.toLowerCase().contains("controller")
                    && controller != null && !controller.trim().equals("")) {
                finalUrl.append("controller=" + controller + "&");
            }
            if (!urlStr.toLowerCase().contains("action")
                    && action != null && !action.trim().equals("")) {
                finalUrl.append("action=" + action + "&");
            }
            if (finalUrl.lastIndexOf("&") == finalUrl.length() - 1) {
                finalUrl.deleteCharAt(finalUrl.lastIndexOf("&"));
            }
            URL url = new URL(finalUrl.toString());
            // For GET, the url just built is replaced by getFullUrl, which also carries the text
            // parameters.
            if (this.requestMethod.equals(RequestMethod.GET)) {
                url = new URL(this.getFullUrl());
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIME_OUT_VALUE);
            if (listener != null) {
                try {
                    // The listener may adjust the connection here. This return is inside the try
                    // block, so the finally cleanup still runs.
                    listener.onConnectionSetting(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                    //执行失败的主线程方法
                    doSyncOnError(listener, e);
                    return;
                }
            }
            if (connection != null) {

                // The method is set after the listener hook, so it overrides any method the
                // listener chose.
                connection.setRequestMethod(this.requestMethod);
                if (this.requestMethod.equals(RequestMethod.POST)) {
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // Body order is all text parts, then all file parts, then the closing
                    // boundary. The order follows multipart/form-data, which needs the terminator
                    // last.
                    ds = new DataOutputStream(connection.getOutputStream());
                    writeTextParams();
                    writeFileParams();
                    paramsEnd();
                    ds.flush();
                }
                isLoading = true;
                connection.connect();
                isLoading = false;
                if (listener != null) {
                    // getResponseCode waits for the server reply. onSuccess receives the open
                    // connection and must read the body there, because finally disconnects it.
                    listener.onResponseCodeChange(connection.getResponseCode());
                    listener.onSuccess(connection);
                } else {
                    // Without a listener, the response code is still read so the request
                    // completes.
                    connection.getResponseCode();
                }
            }
            isLoading = false;
            // Reached only when no exception was thrown, so exactly one of onSuccessMainThread or
            // onErrorMainThread is posted.
            if (listener != null) {
                //执行成功的主线程方法
               doSyncOnSuccess(listener);
            }
        } catch (Exception e) {
            // Catches failures from any step above, including exceptions thrown by the listener's
            // onSuccess or onResponseCodeChange.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
                //执行失败的主线程方法
                doSyncOnError(listener,e);
            }
        } finally {
            //回调onFinally并关闭输出流
            if (listener != null) {
                try {
                    // onFinally runs on the sending thread before the stream closes, and any
                    // exception it throws is only printed.
                    listener.onFinally();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                    ds = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                // Disconnecting comes after all synchronous callbacks, but posted UI-thread
                // callbacks may run later.
                connection.disconnect();
            }
        }
    }

    /**
     * Posts through BasicApplication.runOnUiThread, so the callback runs asynchronously on the UI
     * thread after syncSend may already have returned.
     */
    private void doSyncOnSuccess(final HttpRequestListener listener) {
        BasicApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccessMainThread();
            }
        });
    }

    private void doSyncOnError(final HttpRequestListener listener, final Exception e) {
        BasicApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onErrorMainThread(e);
            }
        });
    }

    /**
     * Each text part is the boundary line, a Content-Disposition header with the field name, a
     * blank line, then the value and CRLF. Null values are written as empty.
     */
    private void writeTextParams() throws Exception {
        if (textParams != null && textParams.size() > 0) {
            for (Map.Entry<String, String> en : textParams.entrySet()) {
                ds.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET_NAME));
                ds.write(("Content-Disposition: form-data; name=\"" + en.getKey() + "\"\r\n").getBytes(CHARSET_NAME));
                ds.write(("\r\n").getBytes(CHARSET_NAME));
                ds.write(((en.getValue() != null ? en.getValue() : "") + "\r\n").getBytes(CHARSET_NAME));
            }
        }

    }

    /**
     * Each file part adds a UTF-8 URL-encoded filename and a Content-Type from the extension. The
     * whole file is loaded into memory first, bounded by maxFileSize.
     */
    private void writeFileParams() throws Exception {
        if (fileParams != null && fileParams.size() > 0) {
            for (Map.Entry<String, File> en : fileParams.entrySet()) {
                ds.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET_NAME));
                ds.write(("Content-Disposition: form-data; name=\"" + en.getKey() + "\"; filename=\"" + encode(en.getValue().getName()) + "\"\r\n").getBytes(CHARSET_NAME));
                ds.write(("Content-Type: " + getContentType(en.getValue().getName()) + "\r\n").getBytes(CHARSET_NAME));
                ds.write(("\r\n").getBytes(CHARSET_NAME));
                ds.write(getBytes(en.getValue()));
                ds.write(("\r\n").getBytes(CHARSET_NAME));
            }
        }
    }

    /**
     * Only the text after the last dot counts, compared case-insensitively. "photo.JPG" gives
     * image/jpeg, while "a.tar.gz" or a name with no dot gives application/octet-stream.
     */
    private String getContentType(String fileName) {
        if (fileName != null && fileName.contains(".")) {
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if (suffix != null) {
                suffix = suffix.toLowerCase();
            } else {
                suffix = "";
            }
            if (suffix.equals("jpg") || suffix.equals("jpeg")) {
                return "image/jpeg";
            }
            if (suffix.equals("gif")) {
                return "image/gif";
            }
            if (suffix.equals("png")) {
                return "image/png";
            }
        }
        return "application/octet-stream";
    }

    /**
     * Copies the file into memory in 3 KiB chunks. The input stream is closed in finally even when
     * a read fails.
     */
    private byte[] getBytes(File f) throws Exception {
        FileInputStream fis = new FileInputStream(f);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[3 * 1024];
        int len = 0;
        try {
            while ((len = fis.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            baos.flush();
        } finally {
            fis.close();
        }
        return baos.toByteArray();
    }

    /**
     * The trailing "--" marks the end of the multipart body, followed by one extra CRLF.
     */
    private void paramsEnd() throws Exception {
        ds.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET_NAME));
        ds.write(("\r\n").getBytes(CHARSET_NAME));
    }

    /**
     * URL-encodes with UTF-8, so spaces become '+'. The one-argument overload is a fallback if
     * UTF-8 were reported unsupported.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return URLEncoder.encode(value);
    }

}
