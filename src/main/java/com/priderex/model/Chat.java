/*
 * Data holder for one private-message record, with every field, time included, held as a string.
 */
package com.priderex.model;

/**
 * 私信聊天记录
 */
public class Chat {

	private String id;
	private String fid;
	private String hid;
	private String content;
	private String time;

	/**
	 * Empty constructor, for filling the record field by field through setters.
	 */
	public Chat() {
	}

	/**
	 * Sets all five fields at once, in the order id, fid, hid, content, time.
	 */
	public Chat(String id, String fid, String hid, String content, String time) {
		this.id = id;
		this.fid = fid;
		this.hid = hid;
		this.content = content;
		this.time = time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
