/*
 * Reads a successful response body into the result field. The input stream is stored so onFinally
 * can close it once onSuccess has used it; the other hooks are empty.
 */
package io.influx.library.web.listener.impl;

import io.influx.library.utils.FileUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 
 * 描述：请求成功将Http返回内容保存到String变量的监听器
 */
public class StringHttpRequestListener extends HttpRequestListener
{
	protected String result; // 返回结果

	/**
	 * Shared between onSuccess, which opens it, and onFinally, which closes it and clears it.
	 */
	private InputStream is = null;
	
	@Override
	public void onPrepare(HttpRequest httpRequest)
	{
		
	}
	
	@Override
	public void onConnectionSetting(HttpURLConnection con)
	{
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onSuccess(HttpURLConnection con) throws Exception
	{
		// Prints the base-class field, which is -1 if onResponseCodeChange was never called.
		LogUtils.i("applog", "responseCode : "+responseCode);
		
		is = con.getInputStream();
		// The whole body is read into result before onSuccess returns, so result is ready for any
		// hook that runs after it.
		result = FileUtils.readStringFromInputStream(is, false);
	}
	
	@Override
	public void onError(Exception e)
	{
		
	}
	
	@Override
	public void onErrorMainThread(Exception e)
	{
		
	}
	
	@Override
	public void onSuccessMainThread()
	{
		
	}
	
	@Override
	public void onFinally() throws Exception
	{
		// Setting the field to null afterwards makes a second onFinally call, or one with no
		// stream opened, do nothing.
		if (is != null)
		{
			is.close();
			is = null;
		}
	}
}
