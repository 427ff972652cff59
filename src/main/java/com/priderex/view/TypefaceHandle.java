/*
 * Loads fonts from the assets "fonts/" folder by file name and caches each Typeface in a static
 * map, so later requests for the same name reuse the first instance.
 */
package com.priderex.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体管理
 */
public class TypefaceHandle {

	private static HashMap<String, Typeface> map = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String typeface) {
		Typeface tf = map.get(typeface);
		if (tf == null) {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ typeface);
			map.put(typeface, tf);
		}
		return tf;
	}

}
