/*
 * Keeps a string-to-string map of online parameters in a volatile cache backed by the private file
 * online.param. updateParameters runs on the shared thread pool. It takes the OnlineParameters
 * entry already loaded into Initial.commonData or, when that entry is missing, posts a Parameters
 * request; either way it writes the JSON to the file and refreshes the cache. getParameters
 * returns the cache, or rebuilds it from the file when the cache is empty.
 */
package io.influx.library.initial;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class OnlineParameters {

    /**
     * Volatile because the pool thread in updateParameters replaces it while other threads call
     * getParameters; null until one of them succeeds.
     */
    private static volatile Map<String, String> cacheData;

    public static void updateParameters() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Initial.commonData != null && Initial.commonData.get("OnlineParameters") != null) {
                    try {
                        // The value came from an untyped Gson parse, so this cast is unchecked;
                        // round-tripping it through toJson and a TypeToken parse builds the cached
                        // map with Gson's HashMap<String, String> adapter instead.
                        Map<String, String> map = (Map<String, String>) Initial.commonData.get("OnlineParameters");
                        String jsonStr = JsonUtils.getGson().toJson(map);
                        File f = FileUtils.getPrivateFile(null, "online.param", false, false);
                        InputStream is = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));
                        FileUtils.writeToFile(f, is);
                        cacheData = JsonUtils.getGson().fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
                    httpRequest.addTextParam("Controller", "API");
                    httpRequest.addTextParam("action", "Parameters");
                    httpRequest.addAppInfoParams();

                    httpRequest.syncSend(new StringHttpRequestListener() {
                        @Override
                        public void onSuccess(HttpURLConnection connection) throws Exception {
                            super.onSuccess(connection);
                            // A blank reply is not written, so the file keeps the last saved copy,
                            // but the reply is still parsed into cacheData below.
                            if (result != null && !result.trim().equals("")) {
                                File f = FileUtils.getPrivateFile(null, "online.param", false, false);
                                InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
                                FileUtils.writeToFile(f, is);
                            }
                            cacheData = JsonUtils.getGson().fromJson(result, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                        }
                    });
                }
            }
        });
    }

    public static Map<String, String> getParameters(Context context) {
        if (cacheData != null) {
            return cacheData;
        }
        File f = FileUtils.getPrivateFile(null, "online.param", false, false);
        StringBuffer buffer = new StringBuffer(512);
        if (f != null && f.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));
                String s;
                // Lines are joined without separators, which leaves the single JSON object written
                // by updateParameters intact.
                while ((s = br.readLine()) != null) {
                    buffer.append(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // With no file the buffer is empty, and Gson parses empty input to null, so the method
        // returns null and the next call tries the file again.
        try {
            cacheData = JsonUtils.getGson().fromJson(buffer.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheData;
    }

}
