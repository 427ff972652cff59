/*
 * Mutable node of a project tree. A project names its parent through parentId and can describe its
 * children both as a childIds string and as a list of Project objects.
 */
package com.priderex.model;

import java.util.List;

/**
 * 项目
 */
public class Project {

	private String id;
	private String name;
	private String parentId;
	private String childIds;
	/**
	 * Held by reference and null until set; nothing in this class keeps it in step with childIds.
	 */
	private List<Project> childProjects;
	private int icnDrawableId;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getChildIds() {
		return childIds;
	}

	public void setChildIds(String childIds) {
		this.childIds = childIds;
	}

	public List<Project> getChildProjects() {
		return childProjects;
	}

	public void setChildProjects(List<Project> childProjects) {
		this.childProjects = childProjects;
	}

	public int getIcnDrawableId() {
		return icnDrawableId;
	}

	public void setIcnDrawableId(int icnDrawableId) {
		this.icnDrawableId = icnDrawableId;
	}
}
