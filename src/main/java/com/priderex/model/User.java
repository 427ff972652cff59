/*
 * Mutable account record: login and display names, profile text, several integer codes and an
 * optional embedded Hospital. Every setter stores its value unchanged and every getter returns it
 * directly. The hospitalInfo reference is shared with whoever set it, not copied, so later edits
 * to that Hospital show through this User.
 */
package com.priderex.model;

/**
 * 用户
 */
public class User {

	private String userId;
	private String userName;
	private String nickName;
	private String password;
	private String sign;
	private String photoUrl;
	/**
	 * Dates are kept as strings with no format enforced in this class.
	 */
	private String lastDate;
	private String email;
	private String birthday;
	private String instroduction;
	private String want;
	/**
	 * The int fields read as 0 when never set; their value meanings are not defined here.
	 */
	private int beautyHeart;
	private int type;
	private int status;
	private int sex;
	/**
	 * Null until set, so callers must check before reading hospital fields.
	 */
	private Hospital hospitalInfo;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getInstroduction() {
		return instroduction;
	}

	public void setInstroduction(String instroduction) {
		this.instroduction = instroduction;
	}

	public String getWant() {
		return want;
	}

	public void setWant(String want) {
		this.want = want;
	}

	public int getBeautyHeart() {
		return beautyHeart;
	}

	public void setBeautyHeart(int beautyHeart) {
		this.beautyHeart = beautyHeart;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Hospital getHospitalInfo() {
		return hospitalInfo;
	}

	public void setHospitalInfo(Hospital hospitalInfo) {
		this.hospitalInfo = hospitalInfo;
	}
}
