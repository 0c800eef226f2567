/*
 * Saves a successful response body to the File given at construction. onSuccess writes the stream
 * only for HTTP 200; every other hook is empty, and onFinally is final.
 */
package io.influx.library.web.listener.impl;

import io.influx.library.utils.FileUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * 
 * 描述：请求成功写入文件的监听器
 */
public class DownloadHttpRequestListener extends HttpRequestListener
{
	private File file; // 下载文件存储路径

	public DownloadHttpRequestListener(File file)
	{
		this.file = file;
	}
	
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
		// A null file fails here with a RuntimeException before the response code is read.
		if (file == null)
		{
			throw new RuntimeException("DownloadHttpRequestListener.onSuccess -- file参数为空！");
		}
		
		// Only 200 is written. A 206 or 404 leaves the file as it was and raises no error.
		if (file != null && con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			// The connection's input stream is handed to FileUtils for the write. It is not closed
			// anywhere in this class.
			FileUtils.writeToFile(file, con.getInputStream());
		}
	}
	
	@Override
	public void onError(Exception e)
	{
		
	}
	
	/**
	 * Final, so subclasses cannot attach cleanup to this hook.
	 */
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
