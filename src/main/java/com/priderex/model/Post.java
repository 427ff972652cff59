/*
 * Mutable record for a post or diary entry: author, text, counters, several integer ratings and
 * nested lists of image URLs and replies. Every setter stores its argument unchanged and every
 * getter returns the stored value directly. Replies are Reply objects that can hold their own
 * reply lists, so a post is the root of a reply tree.
 */
package com.priderex.model;

import java.util.List;

/**
 * 帖子 / 日记
 */
public class Post {

	private String id;
	private String userId;
	private String title;
	private String showStatus;
	private String userName;
	private String createTime;
	/**
	 * The visit count is text, unlike replyNum, which is an int, so it must be parsed before
	 * comparing or adding.
	 */
	private String visitNum;
	private String photoUrl;
	private String contents;
	private String type;
	private String postDate;
	/**
	 * The int fields read as 0 when never set, which cannot be told apart from an explicit 0.
	 */
	private int sticky;
	private int replyNum;
	private int is_hospital;
	private int indentified;
	private int satisfication;
	private int swelling;
	private int pain;
	private int scar;
	private int days;
	/**
	 * Both lists are held by reference: a caller that keeps and changes the list it passed in also
	 * changes what the getters return. They stay null until set.
	 */
	private List<String> imgUrls;
	private List<Reply> replyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(String showStatus) {
		this.showStatus = showStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public int getSticky() {
		return sticky;
	}

	public void setSticky(int sticky) {
		this.sticky = sticky;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getIs_hospital() {
		return is_hospital;
	}

	public void setIs_hospital(int is_hospital) {
		this.is_hospital = is_hospital;
	}

	public int getIndentified() {
		return indentified;
	}

	public void setIndentified(int indentified) {
		this.indentified = indentified;
	}

	public int getSatisfication() {
		return satisfication;
	}

	public void setSatisfication(int satisfication) {
		this.satisfication = satisfication;
	}

	public int getSwelling() {
		return swelling;
	}

	public void setSwelling(int swelling) {
		this.swelling = swelling;
	}

	public int getPain() {
		return pain;
	}

	public void setPain(int pain) {
		this.pain = pain;
	}

	public int getScar() {
		return scar;
	}

	public void setScar(int scar) {
		this.scar = scar;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	/**
	 * Returns the stored list itself, or null when none was set, so callers must check before
	 * iterating.
	 */
	public List<Reply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}
}
