/*
 * Application object holding a public screenWidth, 0 until something assigns it.
 */
package com.priderex.activity;

import android.app.Application;

/**
 * 应用对象，保存屏幕宽度
 */
public class MyApp extends Application {
	public int screenWidth;
}
