/*
 * Mutable record describing a hospital, with every field a string except activeDays, which is a
 * long. Each field has a matching getter and setter that stores or returns the value exactly as
 * given, with no validation or conversion. A User can carry one of these as its embedded hospital
 * details.
 */
package com.priderex.model;

/**
 * 医院
 */
public class Hospital {

	private String id;
	private String name;
	private String type;
	private String projects;
	private String imgUrl;
	/**
	 * hot is kept as a string, so any ordering or arithmetic on it needs parsing first.
	 */
	private String hot;
	/**
	 * The time fields are plain strings; no date format is enforced anywhere in this class.
	 */
	private String createTime;
	private String location;
	private String website;
	private String tel;
	private String openTime;
	private String desc;
	private String locateTime;
	private String qq;
	private String weixin;
	/**
	 * activeDays is the only primitive field, so it reads as 0 until set, while the string fields
	 * read as null.
	 */
	private long activeDays;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProjects() {
		return projects;
	}

	public void setProjects(String projects) {
		this.projects = projects;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public long getActiveDays() {
		return activeDays;
	}

	public void setActiveDays(long activeDays) {
		this.activeDays = activeDays;
	}
}
