/*
 * Plain data holder for an ad's link URL, image URL, alt text, name and description; name and
 * description can be set but have no getters here.
 */
package com.priderex.model;

/**
 * 广告
 */
public class Ad {

	private String linkUrl;
	private String imgeUrl;
	private String alt;
	private String name;
	private String description;

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImgeUrl() {
		return imgeUrl;
	}

	public void setImgeUrl(String imgeUrl) {
		this.imgeUrl = imgeUrl;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
