/*
 * Static helpers for dp-to-pixel conversion, image bounds, toasts and window dimming, and for
 * converting between date strings, seconds and Date values with SimpleDateFormat.
 */
package com.priderex.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 尺寸、时间和提示的工具方法
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5 = 28px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 图片资源的像素尺寸: type 1 为宽度，其他为高度
	 */
	public static int getImgSize(Context context, int drawableId, int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are decoded, so no pixel memory is allocated; the sizes land in outWidth
		// and outHeight.
		BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		return type == 1 ? options.outWidth : options.outHeight;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置窗口透明度，弹出框显示时变暗
	 */
	public static void setParentAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Applies to the whole window, so callers must set it back to 1.0, fully opaque, when the
		// popup closes.
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 日期字符串转为毫秒
	 */
	public static long getTimeBySeconds(String date, String pattern) {
		Date d = strToDate(date, pattern);
		// Returns 0 when parsing fails.
		return d == null ? 0 : d.getTime();
	}

	/**
	 * 秒数格式化为日期字符串
	 */
	public static String getFormatTime(long seconds, String pattern) {
		// Takes seconds, not milliseconds: 86400 is one day after the epoch, 1970-01-02 at UTC,
		// and the output uses the device's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/**
	 * 星期几: 1为星期天 ... 7为星期六
	 */
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static Date strToDate(String str, String pattern) {
		try {
			// A new formatter on each call, with the default locale and time zone; parse errors
			// are printed and yield null.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
