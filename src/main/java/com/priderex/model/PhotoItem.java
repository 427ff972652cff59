/*
 * Parcelable pair of a media library id and a file path, so a chosen photo can be passed between
 * Android components through an Intent or Bundle.
 */
package com.priderex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的本地照片: 媒体库id和文件路径
 */
public class PhotoItem implements Parcelable {

	private long photoID;
	private String photoPath;

	public PhotoItem() {
	}

	public PhotoItem(long photoID, String photoPath) {
		this.photoID = photoID;
		this.photoPath = photoPath;
	}

	public long getPhotoID() {
		return photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The long is written before the string, and createFromParcel reads them in that same
		// order; changing either side alone would misread the data.
		dest.writeLong(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
		public PhotoItem createFromParcel(Parcel source) {
			return new PhotoItem(source.readLong(), source.readString());
		}

		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};
}
