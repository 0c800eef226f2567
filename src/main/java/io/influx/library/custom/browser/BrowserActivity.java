/*
 * Hosts a pluggable BrowserContent and forwards each lifecycle callback to it. The content is
 * picked in this order: first the class named in the BrowserParams extra, then the app's default
 * browser content class, then BasicBrowserContent. A failed instantiation is caught and printed,
 * and the next choice is tried.
 */
package io.influx.library.custom.browser;

import android.os.Bundle;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.browser.content.BrowserContent;
import io.influx.library.custom.browser.content.impl.BasicBrowserContent;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends BasicActivity{

	/**
	 * Never null after onCreate, which is why the lifecycle forwards need no null checks.
	 */
	private BrowserContent browserContent;
    /**
     * Null when the intent carries no BrowserParams; it is passed on to the content as is.
     */
    private BrowserParams bowserParams;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable(BrowserParams.BROWSER_PARAM_NAME) != null){
			bowserParams = (BrowserParams)getIntent().getExtras().getSerializable(BrowserParams.BROWSER_PARAM_NAME);
			if(bowserParams != null && bowserParams.getContentClassName() != null){
				try{
					// Reflection needs a public no-argument constructor; a class that is not a
					// BrowserContent throws ClassCastException, which is caught below.
					browserContent = (BrowserContent) 
							OtherUtils.getClassByName(bowserParams.getContentClassName()).newInstance();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		
		if(browserContent == null && 
				BasicAppInfo.getInstance().getDefaultBrowserContentClass() != null){
			try{
				browserContent = (BrowserContent) BasicAppInfo.getInstance().getDefaultBrowserContentClass().newInstance();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		if(browserContent == null){
			browserContent = new BasicBrowserContent();
		}
		
		
		browserContent.onCreate(savedInstanceState, this, bowserParams);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		browserContent.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		browserContent.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		browserContent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		browserContent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		browserContent.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		browserContent.onDestroy(this);
	}
	
	@Override
	public List<SwapFilter> getIntercept() {
		// No swap filters are applied to this activity.
		return null;
	}

	/**
	 * Declares the one extra this activity reads: a BrowserParams under BROWSER_PARAM_NAME.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();

		SwapDeclareBean sdb = new SwapDeclareBean(
				BrowserParams.BROWSER_PARAM_NAME, BrowserParams.class, false);
		list.add(sdb);

		return list;
	}
}
