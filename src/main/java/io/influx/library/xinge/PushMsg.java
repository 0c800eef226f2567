/*
 * Holds a push message's content text and action map, filled by JSON deserialization; it offers
 * getters only.
 */
package io.influx.library.xinge;

import java.util.Map;

/**
 * 推送消息，由消息内容的Json反序列化得到
 */
public class PushMsg {

	/**
	 * 消息内容
	 */
	private String content;

	/**
	 * 消息动作："type" 显示方式，"action" 点击后打开的url
	 */
	private Map<String, String> action;

	public String getContent() {
		return content;
	}

	public Map<String, String> getAction() {
		return action;
	}
}
