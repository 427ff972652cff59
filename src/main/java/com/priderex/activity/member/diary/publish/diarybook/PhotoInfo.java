/*
 * Serializable holder for one photo's media id, file path and a selection flag that starts false,
 * so the lists built in Activity_album can travel through Intents inside PhotoSerializable.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import java.io.Serializable;

/**
 * 相册中的一张照片：媒体库id、文件绝对路径、是否选中
 */
public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long image_id;
	private String path_absolute;
	private boolean choose = false;

	public long getImage_id() {
		return image_id;
	}

	public void setImage_id(long image_id) {
		this.image_id = image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
