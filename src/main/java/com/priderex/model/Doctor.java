/*
 * Serializable data holder for one doctor, so an instance can go into an Intent extra or a Bundle;
 * every field is a string, including sex, exprience and projects.
 */
package com.priderex.model;

import java.io.Serializable;

/**
 * 医生
 */
public class Doctor implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String sex;
	private String duty;
	private String photoUrl;
	private String exprience;
	private String projects;
	private String hospital;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getExprience() {
		return exprience;
	}

	public void setExprience(String exprience) {
		this.exprience = exprience;
	}

	public String getProjects() {
		return projects;
	}

	public void setProjects(String projects) {
		this.projects = projects;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	/**
	 * id can be set but has no getter here.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
