/*
 * Holds an image reference that is either a file path with an id or an in-memory Bitmap, and isBit
 * records which of the two was set last. The Bitmap is transient, so only the path, id and flag
 * are serialized.
 */
package com.priderex.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapOrId implements Serializable{

	private static final long serialVersionUID = 1L;
	private boolean isBit;
	private String path;
	private long id;
	// Bitmap不能序列化，序列化时不带它
	private transient Bitmap bit;
	/**
	 * When both a path and a bitmap are given, isBit ends up true because the bitmap check runs
	 * second. The id is kept only when path is non-null.
	 */
	public BitmapOrId(long id, String path,Bitmap b) {
		if (path != null) {
			isBit = false;
			this.path = path;
			this.id = id;
		}
		if (b != null) {
			isBit = true;
			bit = b;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isBit() {
		return isBit;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBit() {
		return bit;
	}

	public void setPath(String url) {
		this.path = url;
		isBit = false;
	}
	
	public void setBit(Bitmap b){
		bit = b;
		isBit = true;
	}
	
}
