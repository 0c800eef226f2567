/*
 * Serializable options handed to BrowserActivity as an intent extra under BROWSER_PARAM_NAME.
 */
package io.influx.library.custom.browser;

import java.io.Serializable;

public class BrowserParams implements Serializable{

	public static final String BROWSER_PARAM_NAME = "browser_param";
	
	private static final long serialVersionUID = -6802909169033200991L;

	/**
	 * 目标网页url地址
	 */
	private String url;
	
	/**
	 * 覆盖浏览器显示功能的类的名称，类里面需要自己实现浏览器的显示解析功能
	 */
	private String contentClassName;
	
	/**
	 * 网页加载完成后自动执行的javascript内容
	 */
	private String insertJavascript; 
	
	/**
	 * Only the URL is required; contentClassName stays null until set, and then BrowserActivity
	 * falls back to the default content.
	 */
	public BrowserParams(String url){
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentClassName() {
		return contentClassName;
	}

	public void setContentClassName(String contentClassName) {
		this.contentClassName = contentClassName;
	}

	public String getInsertJavascript() {
		return insertJavascript;
	}

	public void setInsertJavascript(String insertJavascript) {
		this.insertJavascript = insertJavascript;
	}
	
}
