/*
 * Keeps the XG push parameters as a string map in a static cache backed by the private file
 * push.param. updateParameters runs on the thread pool: it takes the "Push" map from
 * Initial.commonData, writes it as JSON to the file, parses it back into the cache and then
 * notifies the listener. getParameters returns the cache when it is set; otherwise it reads the
 * file and parses it. Whichever method first succeeds fills cacheData for later calls, including
 * XingePushManager's constructor.
 */
package io.influx.library.xinge;

import com.google.gson.reflect.TypeToken;

import io.influx.library.initial.Initial;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 描述：信鸽平台参数
 */
public class XingeParameters {
	/**
	 * Null until one of the methods parses JSON successfully. Once set, getParameters no longer
	 * touches the file.
	 */
	private static Map<String, String> cacheData;
	
	/**
	 * 从公共数据中获取信鸽参数
	 * 并保存到本地、缓存
	 * 
	 * @param listen
	 */
	public static void updateParameters(final XingeRequsetListen listen) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// When commonData is missing or has no "Push" entry, nothing is written and the
				// listener is never called.
				if (Initial.commonData != null && Initial.commonData.get("Push") != null) {
					try {
						@SuppressWarnings("unchecked")
						Map<String, String> data = (Map<String, String>)Initial.commonData.get("Push");
						String sourceString = JsonUtils.getGson().toJson(data);
						File file = FileUtils.getPrivateFile(null, "push.param", false, false);
						FileUtils.writeToFile(file, new ByteArrayInputStream(sourceString.getBytes("UTF-8")));
						
						// The cache is a new HashMap parsed from the JSON just written, not the
						// map held in commonData.
						XingeParameters.cacheData = JsonUtils.getGson().fromJson(sourceString, new TypeToken<HashMap<String, String>>() {}.getType());
						
						// Called on the pool thread, not the caller's thread.
						if (listen != null) {
							listen.onComplete();
						}
						
						LogUtils.i("applog", "Push :" + data.keySet());
						LogUtils.i("applog", "Push.updateParameters end");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 返回缓存中的参数
	 * 
	 * @return
	 */
	public static Map<String, String> getParameters() {
		if (XingeParameters.cacheData != null) {
			// 如果有缓存，从缓存中拿
			return XingeParameters.cacheData;
		}
		
		File file = FileUtils.getPrivateFile(null, "push.param", false, false);
		
		// Lines are joined without separators, so the parse sees one string.
		StringBuffer buffer = new StringBuffer(512);
		
		// When there is no file, the buffer stays empty; Gson parses "" to null, so the method
		// returns null and a later call tries the file again.
		if (file != null && file.exists()) {
			BufferedReader bufferedReader = null;
			
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while((tempString = bufferedReader.readLine()) != null) {
					buffer.append(tempString);
				}
			} catch (IOException e) {
				LogUtils.i("applog", "Push:getParameters:还没从网络上拿到内容或者读取错误");
				e.printStackTrace();
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		try {
			// Malformed content throws here; the exception is printed and cacheData keeps its
			// previous value.
			XingeParameters.cacheData = JsonUtils.getGson().fromJson(buffer.toString(), new TypeToken<HashMap<String, String>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return XingeParameters.cacheData;
	}
	
	/**
	 * Callback for updateParameters, run once the file and cache have both been updated.
	 */
	public interface XingeRequsetListen {
		void onComplete();
	}
}
