/*
 * Loads the app's shared startup data from the basic server and keeps it both in memory and in the
 * private file commonData.param. initAsyncData posts the tab string, saves the reply, parses it
 * into commonData, then starts the online-parameter and push-configuration syncs. The callback
 * runs on success and on failure, while the update check runs only on success. getParamByKey falls
 * back to the file, so data saved by an earlier run can be read before a new reply arrives.
 */
package io.influx.library.initial;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.udpate.CheckUpdateController;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.library.xinge.XingeParameters;
import io.influx.library.xinge.XingePushManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class Initial {

    /**
     * Untyped Gson parse of the server JSON, so numbers are Doubles and nested objects are Gson
     * maps. It stays null until a reply arrives or the file is loaded, and OnlineParameters and
     * TaberUtils read it directly.
     */
    public static HashMap commonData;

    public static void initAsyncData(String tabString, final InitCallBack callBack) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
        httpRequest.addTextParam("controller", "API");
        httpRequest.addTextParam("action", "Initial");
        httpRequest.addTextParam("tabs", tabString);
        httpRequest.addAppInfoParams();

        httpRequest.send(new StringHttpRequestListener() {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                super.onSuccess(connection);
                File file = FileUtils.getPrivateFile(null, "commonData.param", false, false);
                FileUtils.writeToFile(file, new ByteArrayInputStream(result.getBytes()));
                // Must be assigned before the sync below, because
                // OnlineParameters.updateParameters takes its values from this map's
                // OnlineParameters entry and only requests them separately when that entry is
                // absent.
                commonData = JsonUtils.getGson().fromJson(result, HashMap.class);
                //同步线上参数
                OnlineParameters.updateParameters();
                //同步信鸽配置
                XingeParameters.updateParameters(new XingeParameters.XingeRequsetListen() {
                    @Override
                    public void onComplete() {
                        XingePushManager.init(false);
                    }
                });
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                if (callBack != null) {
                    callBack.execute(result);
                }

                //检查是否有更新
                CheckUpdateController.check();
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                if (callBack != null) {
                    callBack.execute(result);
                }
            }
        });
    }

    public static Object getParamByKey(String key) {
        Object ret = null;
        // A key that is absent or null in memory triggers a full reload from the file, which
        // replaces commonData; a failed parse keeps the previous map.
        if (commonData != null && commonData.get(key) != null) {
            ret = commonData.get(key);
        } else {
            File file = FileUtils.getPrivateFile(null, "commonData.param", false, false);
            String fileContent = FileUtils.readStringFromFile(file, true);
            if (fileContent == null || fileContent.trim().equals("")) {
                return ret;
            }
            try {
                commonData = JsonUtils.getGson().fromJson(fileContent, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (commonData != null) {
                ret = commonData.get(key);
            }
        }
        return ret;
    }

}
