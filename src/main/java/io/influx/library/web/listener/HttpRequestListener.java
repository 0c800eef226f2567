/*
 * Base class for HTTP request callbacks. It keeps the last reported response code and declares
 * hooks that receive the request, the connection before it is used and after it succeeds, any
 * exception, a cleanup step, and main-thread follow-ups.
 */
package io.influx.library.web.listener;

import io.influx.library.web.HttpRequest;

import java.net.HttpURLConnection;

/**
 * 
 * 描述：请求连接监听
 */
public abstract class HttpRequestListener
{
	/**
	 * Stays -1 until onResponseCodeChange runs. Subclasses read it; StringHttpRequestListener logs
	 * it.
	 */
	protected int responseCode = -1;

	/**
	 * 网页请求过程中返回码变更时调用
	 * 
	 * @param responseCode
	 */
	public void onResponseCodeChange(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public abstract void onPrepare(HttpRequest httpRequest);
	
	public abstract void onConnectionSetting(HttpURLConnection con);
	
	public abstract void onSuccess(HttpURLConnection con) throws Exception;
	
	public abstract void onError(Exception e);
	
	public abstract void onFinally() throws Exception;
	
	public abstract void onSuccessMainThread();
	
	public abstract void onErrorMainThread(Exception e);
}
