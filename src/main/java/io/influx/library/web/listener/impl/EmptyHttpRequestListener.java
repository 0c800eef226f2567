/*
 * Implements every hook of HttpRequestListener with an empty body. It reacts to no callback and
 * only keeps the response code held by the base class.
 */
package io.influx.library.web.listener.impl;

import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.net.HttpURLConnection;

/**
 * 
 * 描述：空的监听器，用来展示基本执行流程
 */
public class EmptyHttpRequestListener extends HttpRequestListener
{
	/**
	 * None of these overrides is final, so a subclass can override just the hooks it needs.
	 */
	@Override
	public void onPrepare(HttpRequest httpRequest)
	{
		
	}
	
	@Override
	public void onConnectionSetting(HttpURLConnection con)
	{
		
	}
	
	@Override
	public void onSuccess(HttpURLConnection con) throws Exception
	{
		
	}
	
	@Override
	public void onError(Exception e)
	{
		
	}
	
	@Override
	public void onFinally() throws Exception
	{
		
	}
	
	@Override
	public void onSuccessMainThread()
	{
		
	}
	
	@Override
	public void onErrorMainThread(Exception e)
	{
		
	}
}
