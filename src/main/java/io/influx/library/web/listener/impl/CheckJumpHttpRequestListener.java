/*
 * Detects a redirect without following it. The original URL is recorded in onPrepare, automatic
 * redirects are turned off on the connection, and onSuccess then sets jump and jumpToUrl from a
 * 301 or 302 response; the remaining hooks do nothing.
 */
package io.influx.library.web.listener.impl;

import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.net.HttpURLConnection;

/**
 * 
 * 描述：判断有没有跳转链接的监听，如果有跳转会记录跳转链接
 */
public class CheckJumpHttpRequestListener extends HttpRequestListener
{
	protected boolean jump = false;

	protected String jumpToUrl = null;

	protected String originalUrl;
	
	/**
	 * 发起网页请求前记录原始链接
	 */
	@Override
	public void onPrepare(HttpRequest httpRequest)
	{
		// Kept next to jumpToUrl so both the requested and the redirected address are available
		// after the request.
		originalUrl = httpRequest.getFullUrl();
	}
	
	/**
	 * 改写一些连接设置item
	 */
	@Override
	public final void onConnectionSetting(HttpURLConnection con)
	{
		// With redirects off, a 301 or 302 reaches onSuccess as the response itself, so its
		// Location header can be read. This only takes effect if it is set before the connection
		// connects.
		con.setInstanceFollowRedirects(false);
	}

	/**
	 * 对返回值进行解析，判断是否有跳转
	 */
	@Override
	public final void onSuccess(HttpURLConnection con) throws Exception
	{
		// Only 302 and 301 count as a jump. For example, a 302 sets jump to true, while a 200 or a
		// 307 resets both fields, so state from an earlier request on the same listener does not
		// carry over.
		if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
		{
			// getHeaderField returns null when the header is absent, so jump can be true while
			// jumpToUrl is null.
			jumpToUrl = con.getHeaderField("Location");
			
			jump = true;
		} else
		{
			jumpToUrl = null;
			
			jump = false;
		}
	}
	
	@Override
	public void onError(Exception e)
	{
		
	}
	
	@Override
	public final void onFinally() throws Exception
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
}
