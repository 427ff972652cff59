/*
 * Holds app-wide static state (current user, one shared image loader, user sign, placeholder
 * bitmap, screen width), fixed image aspect ratios and a salted password digest helper; none of it
 * is synchronized.
 */
package com.priderex.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.math.BigInteger;
import java.security.MessageDigest;

import com.priderex.core.net.AsyncImgLoader;
import com.priderex.model.User;

@SuppressLint("SdCardPath")
public class Global {
	public static final String PIC_PATH = "/sdcard/icnkr/zhengxing/pic/";
	/**
	 * The double cast avoids integer division, which would give 0; here 675/1600 = 0.421875.
	 */
	public static final double AD_IMG_RATE = (double)675/1600; //首页广告宽高比例  
	public static final double DIARY_IMG_RATE = (double)45/35; //帖子图片宽高比例  

	private static User user;
	public static AsyncImgLoader imgLoader = new AsyncImgLoader(); //异步图片加载器，单例
	public static String USER_SIGN = null;
	public static Bitmap icon_nophoto;
	public static int screenWidth;
	
	public static User getUser() {
		return user;
	}

	public static void setUser(User _user) {
		user = _user;
	}

	/** 本地只保存密码的摘要(SHA-256, 以用户名加盐)，修改密码时用它核对当前密码 */
	public static String pwdDigest(String userName, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((userName + ":" + password).getBytes("UTF-8"));
			// Signum 1 keeps the value non-negative, and %064x left-pads with zeros, so a digest
			// whose first byte is 0x00 still yields 64 hex characters.
			return String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
