/*
 * Asks the server whether an ad popup is due and, if the reply names an image, makes sure the
 * image is in a private cache. It then posts a message to a Handler, which shows AdPushDialog as
 * an overlay window. The static dataMap is shared between the reply callback and the Handler. Each
 * popupAdController call clears the map and then replaces it with the new reply.
 */
package io.influx.library.custom.adpush;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.MD5Utils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.DownloadHttpRequestListener;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class AdPushPopupController {
	
	private static final String fileCacheDir = "adpush";
	public static final String DATA_MAP_TAG = "data_map_tag";
	private static final int TO_SHOW_POPUP = 0;
	
	/**
	 * Latest reply data; the Handler reads it when the message arrives, so a newer reply arriving
	 * first would be the one shown.
	 */
	private static HashMap<String, String> dataMap = new HashMap<String, String>();
	
	
	@SuppressWarnings("unchecked")
	public static void popupAdController(){
		dataMap.clear();
		HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
		httpRequest.addTextParam("controller", "AdPush");
		httpRequest.addTextParam("action", "Popup");
		httpRequest.addAppInfoParams();
		
		httpRequest.send(new StringHttpRequestListener(){
			@Override
        	public void onSuccess(HttpURLConnection urlConnetction) throws Exception{
            	super.onSuccess(urlConnetction);
            	if(result == null || result.trim().equals("")){
            		return;
            	}
            	
            	// The reply must be a flat JSON object of strings, e.g.
            	// {"ad_id":"7","img_url":"..."}, and nothing is shown without a non-blank
            	// "img_url".
            	dataMap = JsonUtils.getGson().fromJson(result, new TypeToken<HashMap<String,String>>(){}.getType());
            	if(dataMap.size()<=0 || dataMap.get("img_url") == null || dataMap.get("img_url").trim().equals("")){
            		return;
            	}
            	
            	// The file is named by the MD5 of the image URL, so the same URL reuses the cached
            	// file and downloads only when it is absent or empty.
            	File file = FileUtils.getPrivateFile(fileCacheDir, 
            			MD5Utils.enCode(dataMap.get("img_url")), true, false);
        		if(file == null || !file.exists() || file.length() < 1) {
        			HttpRequest httpRequest = new HttpRequest("POST", dataMap.get("img_url"), null);
                	// The synchronous download completes the file before the show message is
                	// posted.
                	httpRequest.syncSend(new DownloadHttpRequestListener(file));
        		}
        		
        		dataMap.put("localFilePath", file.getAbsolutePath());
        		Message msg = new Message();
				msg.what = TO_SHOW_POPUP;
				mHandler.sendMessage(msg);
        	}
		});
	
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that first loads this class,
	 * which must have a Looper.
	 */
	private static Handler mHandler = new Handler(){  
	     
        @Override  
        public void handleMessage(Message msg){  
        	super.handleMessage(msg);  
            switch(msg.what){
            	case TO_SHOW_POPUP:
            		AdPushDialog adPushDialog = new AdPushDialog(BasicApplication.getInstance());
            		//应用Context没有窗口token，以悬浮窗显示
            		adPushDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            		adPushDialog.show();
            		// Hands over the shared map, now holding "localFilePath" beside the server's
            		// fields.
            		adPushDialog.setValue(dataMap);
            		break;
        	}  
        }  
    };  
	
}
