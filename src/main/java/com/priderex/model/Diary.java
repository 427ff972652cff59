/*
 * Mutable data holder for one diary book: identity, owner, hospital, doctor, price, project, photo
 * URLs, type and state values, and a creation time. Most fields are strings, including price and
 * postNum; type and identifiedState are ints, and createDate is a long.
 */
package com.priderex.model;

import java.util.ArrayList;

/**
 * 日记本
 */
public class Diary {

	private String id;
	private String title;
	private String userId;
	private String userName;
	private String hospitalId;
	private String hospitalName;
	private String doctor;
	/**
	 * Held as a string, like postNum below, so it must be converted before any arithmetic.
	 */
	private String price;
	private String operatoinDate;
	/**
	 * Shown as the book's cover in MyDiaryAdapter, which loads it through the shared image loader
	 * after showing a placeholder.
	 */
	private String photoUrl;
	private String projectName;
	private String postNum;
	private String afterPhotoUrl;
	/**
	 * The getter returns this same list, so changes a caller makes to it are seen here too.
	 */
	private ArrayList<String> beforePhotoUrls;
	private boolean hostipal;
	private int type;
	private int identifiedState;
	/**
	 * Counted in seconds: MyDiaryAdapter passes it to DisplayUtil.getFormatTime, which multiplies
	 * by 1000 before building a Date.
	 */
	private long createDate;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOperatoinDate() {
		return operatoinDate;
	}

	public void setOperatoinDate(String operatoinDate) {
		this.operatoinDate = operatoinDate;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getAfterPhotoUrl() {
		return afterPhotoUrl;
	}

	public void setAfterPhotoUrl(String afterPhotoUrl) {
		this.afterPhotoUrl = afterPhotoUrl;
	}

	public ArrayList<String> getBeforePhotoUrls() {
		return beforePhotoUrls;
	}

	public void setBeforePhotoUrls(ArrayList<String> beforePhotoUrls) {
		this.beforePhotoUrls = beforePhotoUrls;
	}

	public boolean isHostipal() {
		return hostipal;
	}

	public void setHostipal(boolean hostipal) {
		this.hostipal = hostipal;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIdentifiedState() {
		return identifiedState;
	}

	public void setIdentifiedState(int identifiedState) {
		this.identifiedState = identifiedState;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
