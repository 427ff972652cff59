/*
 * Serializable wrapper so one album's PhotoInfo list can travel as a single Intent extra; the list
 * itself must be serializable, as ArrayList is.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import java.io.Serializable;
import java.util.List;

/**
 * 一个相册的全部照片，经Intent传给Activity_photo
 */
public class PhotoSerializable implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
