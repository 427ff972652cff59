/*
 * Mutable record for one private message conversation: the other party's name, id and photo, the
 * last message text, when it was updated, and an integer count. Each setter stores its argument
 * unchanged.
 */
package com.priderex.model;

/**
 * 私信会话
 */
public class PrivateMsg {

	private String sender;
	private String senderId;
	private String lastUpdate;
	private String lastContent;
	private String senderPhotoUrl;
	private String id;
	/**
	 * count reads as 0 until set; lastUpdate is kept as text with no format enforced.
	 */
	private int count;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getSenderPhotoUrl() {
		return senderPhotoUrl;
	}

	public void setSenderPhotoUrl(String senderPhotoUrl) {
		this.senderPhotoUrl = senderPhotoUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
