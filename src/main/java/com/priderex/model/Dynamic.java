/*
 * Data holder for one user activity record: the operator, the action, its content and date
 * strings, the source id, a photo URL, the record and user ids, and an int type.
 */
package com.priderex.model;

/**
 * 用户动态
 */
public class Dynamic {

	private String operator;
	private String action;
	private String content;
	private String date;
	private String sourceId;
	private String photoUrl;
	private String id;
	private String userId;
	/**
	 * Int field, 0 until setType is called.
	 */
	private int type;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * id and userId have setters only; no getters are defined for them here.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
