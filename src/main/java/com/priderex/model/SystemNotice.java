/*
 * Plain data holder for a system notification: a title, a body and a time already formatted as a
 * string, each with a getter and setter.
 */
package com.priderex.model;

/**
 * 系统通知
 */
public class SystemNotice {

	private String title;
	private String content;
	private String strTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
}
