/*
 * Plain data holder for a preferential offer: each field is set and read through its own getter
 * and setter, with no checks, conversion or links between fields.
 */
package com.priderex.model;

import java.util.List;

/**
 * 优惠
 */
public class Preferential {

	private String id;
	private String title;
	private String photoUrl;
	/**
	 * Start and end times are kept as the strings given; nothing here parses them or checks that
	 * start comes before end.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Visit and enroll counts are stored as strings, so no numeric range or format is enforced
	 * here.
	 */
	private String visitNum;
	private String enrollNum;
	private String contents;
	private String rules;
	private String projects;
	/**
	 * setImgUrls stores the caller's list itself, so later changes to that list show through
	 * getImgUrls; the field stays null until set.
	 */
	private List<String> imgUrls;
	/**
	 * The Hospital object and hospitalName are set separately and are not kept in step by this
	 * class.
	 */
	private Hospital hospital;
	/**
	 * Remaining time is held as a long, while the other time fields are strings; no unit is fixed
	 * here.
	 */
	private long remainTime;
	private String createDate;
	/**
	 * The ended state is an int rather than a boolean, so any value can be stored; it reads 0
	 * until set.
	 */
	private int isEnded;
	private String hospitalName;
	private String creatorId;
	private String creatorPhoto;
	
	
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}

	public String getEnrollNum() {
		return enrollNum;
	}

	public void setEnrollNum(String enrollNum) {
		this.enrollNum = enrollNum;
	}



	public List<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getProjects() {
		return projects;
	}

	public void setProjects(String projects) {
		this.projects = projects;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getIsEnded() {
		return isEnded;
	}

	public void setIsEnded(int isEnded) {
		this.isEnded = isEnded;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getCreatorPhoto() {
		return creatorPhoto;
	}

	public void setCreatorPhoto(String creatorPhoto) {
		this.creatorPhoto = creatorPhoto;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	
}
