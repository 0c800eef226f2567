/*
 * Dialog that shows a pushed ad image. Tapping the image opens the ad's click URL in the in-app
 * browser through SwapHandle, and tapping the surrounding layout closes the dialog. The view is
 * inflated in the constructor, so setValue can fill it in before or after show;
 * AdPushPopupController calls show and then setValue.
 */
package io.influx.library.custom.adpush;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import io.influx.library.R;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.web.HttpRequest;

import java.util.HashMap;

public class AdPushDialog extends AlertDialog{
	
	/**
	 * Used to inflate the layout and to start the browser.
	 */
	public Context mContext;
	private View view;
	
	private Bitmap bitmap;
	private ImageButton imageButton;
	private RelativeLayout relativeLayout;
	/**
	 * Ad data from setValue; "localFilePath" is read right away and "ad_id" when the image is
	 * tapped, so setValue must come before any tap.
	 */
	private HashMap<String, String> dataMap;
	
	protected AdPushDialog(Context context) {
		super(context);
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.library_app_adpush_popup, null);
		initView();
	}
	
	private void initView(){
		imageButton = (ImageButton)view.findViewById(R.id.ad_push_popup_content_image);
		relativeLayout = (RelativeLayout)view.findViewById(R.id.ad_push_popup_content_layout);
		relativeLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dismiss();
			}
		});
		
		imageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The request is only used to build the URL (AdPush/Click, the ad id and app info)
				// and is not sent here; the browser loads that URL.
				HttpRequest httpRequest = new HttpRequest("GET", BasicAppInfo.getInstance().getBasicServerUrl(), null);
				httpRequest.addTextParam("controller", "AdPush");
				httpRequest.addTextParam("action", "Click");
				httpRequest.addTextParam("ad_id", dataMap.get("ad_id"));
				httpRequest.addAppInfoParams();
				
				SwapParamBean spb = new SwapParamBean(BrowserParams.BROWSER_PARAM_NAME, new BrowserParams(httpRequest.getFullUrl()));
				SwapHandle.startActivity(mContext, SwapHandle.class, spb);
				
				dismiss();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		initSetting();
	}

	private void initSetting() {
		// Touches outside the window do nothing, so only a layout tap or an image tap closes the
		// dialog.
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The image is decoded from the cached file path that AdPushPopupController puts in the map.
	 */
	public void setValue(HashMap<String, String> dataMap){
		this.dataMap = dataMap;
		bitmap = BitmapFactory.decodeFile(dataMap.get("localFilePath"));
		imageButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
}
