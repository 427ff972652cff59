/*
 * Static bitmap helpers that decode a file at reduced size, read its EXIF rotation and rotate a
 * bitmap by that angle.
 */
package com.priderex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 本地图片处理：压缩读取、读取拍照方向、旋转
 */
public class PictureManageUtil {
	// 压缩后长边不超过的像素数
	private static final int MAX_SIZE = 800;

	/**
	 * 按2的幂缩小读取，使长边不超过MAX_SIZE
	 */
	public static Bitmap getCompressBm(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without loading pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles until the long side fits: for 3000x2000 the long side goes 3000, 1500, then 750
		// at sampleSize 4, so the decode comes out at about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 照片的EXIF方向，换算成需要顺时针旋转的角度
	 */
	public static int getCameraPhotoOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Normal, missing and mirrored orientations all map to 0.
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Unreadable EXIF data counts as no rotation.
			return 0;
		}
	}

	/**
	 * 顺时针旋转degrees度，0度或图片为空时原样返回
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering is on for smoother rotated pixels, and the result is a new bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
