/*
 * Plain data holder for a followed item: an id, a title, the id of the source it points to and an
 * integer type, each exposed through a getter and setter that store values unchanged.
 */
package com.priderex.model;

/**
 * 我的关注
 */
public class Favourite {

	private String id;
	private String title;
	private String sourceId;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
