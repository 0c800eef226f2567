/*
 * Plain holder for one crash record: the exception class name, reason, stack trace text and time,
 * all as strings. Gson uses the field names as JSON keys, so renaming a field stops logs already
 * saved from filling it.
 */
package io.influx.library.crash;

/**
 * 崩溃信息，以列表形式Gson序列化保存在本地崩溃日志中
 */
public class CrashBean {

	/**
	 * 异常类名
	 */
	private String name;

	/**
	 * 异常原因
	 */
	private String reason;

	/**
	 * 异常堆栈信息
	 */
	private String message;

	/**
	 * 发生时间
	 */
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
