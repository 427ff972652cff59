/*
 * Mutable record for one comment on a post, carrying author, time, text and photo plus its own
 * list of child replies, so comments can nest to any depth.
 */
package com.priderex.model;

import java.util.List;

/**
 * 帖子评论
 */
public class Reply {

	private String id;
	private String userName;
	private String time;
	private String content;
	private String photoUrl;
	private String userId;
	/**
	 * anonymous is a boxed Integer: it stays null until setAnonymous is called, and getAnonymous
	 * then returns null, so unboxing it without a check throws NullPointerException.
	 */
	private Integer anonymous;
	private List<Reply> replyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}
}
