/*
 * Renders a JSON array of content blocks as child views in order: an object with key "1" becomes a
 * 12sp text view, and one with key "2" becomes an image loaded through Global.imgLoader. Non-GIF
 * images fill the width, their URLs are gathered in order into urls, and tapping one opens
 * ShowImageActivity with that URL and the whole list. GIF images wrap their content with a minimum
 * size and take no taps. Each setContent call replaces what the previous one built.
 */
package com.priderex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.ShowImageActivity;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上下图文布局
 */
public class TxtAndImgLayout extends LinearLayout {
	Context context;
	LinearLayout.LayoutParams txtParams;
	LinearLayout.LayoutParams imgParams;
	LinearLayout.LayoutParams imgFillParams;
	MyApp myApp;
	private int imgMinSize;

	/**
	 * Non-GIF image URLs of the current content in display order; cleared on each setContent and
	 * sent to the viewer as its list.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	int alignType = Gravity.LEFT;// 图片显示的位置（Gravity 值），3为左对齐，5为右对齐
	/**
	 * Opens the viewer on the tapped image, whose URL is the view tag, along with every non-GIF
	 * URL of the current content.
	 */
	View.OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShowImageActivity.class);
			intent.putExtra("image", v.getTag().toString());
			intent.putStringArrayListExtra("list", urls);
			context.startActivity(intent);
		}
	};

	public TxtAndImgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TxtAndImgLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// 24dp converted to pixels, used as the minimum width and height of GIF views so an empty
		// one still takes up space.
		imgMinSize = DisplayUtil.dip2px(context, 24);
		this.context = context;
		myApp = (MyApp) context.getApplicationContext();
		txtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgFillParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParams.setMargins(0, 0, 0, 0);
		imgParams.setMargins(0, 0, 0, 0);
	}

	public void setContent(String contents) {
		this.removeAllViews();
		urls.clear();
		try {
			JSONArray jsnArr = new JSONArray(contents);
			for (int i = 0; i < jsnArr.length(); i++) {
				JSONObject jsnContent = jsnArr.optJSONObject(i);
				// An object with both keys shows only its text; an object with neither key adds
				// nothing.
				if (jsnContent.has("1")) {
					addTextView(jsnContent.optString("1"));
				} else if (jsnContent.has("2")) {
					addImageView(jsnContent.optString("2"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private void addTextView(String content) {
		TextView textView = new TextView(context);
		txtParams.setMargins(0, 0, 0, 0);
		textView.setLayoutParams(txtParams);
		textView.setText(contentClearTag(content));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTextColor(context.getResources().getColor(
				R.color.home_pro_name));
		this.addView(textView);
	}

	/**
	 * Replaces only these three HTML entities; for example "&ldquo;Hi&nbsp;there&rdquo;" becomes
	 * “Hi there”, and any other entity stays as written.
	 */
	private String contentClearTag(String content) {
		content = content.replaceAll("&nbsp;", " ");
		content = content.replaceAll("&ldquo;", "\u201C");
		content = content.replaceAll("&rdquo;", "\u201D");
		return content;
	}

	/**
	 * 设置图片显示的位置（Gravity 值），<br/>
	 * 3 ：靠左对齐<br/>
	 * 5 ：靠右对齐<br/>
	 * 
	 * @param alignType
	 */
	public void setImageAlign(int alignType) {
		this.alignType = alignType;
		// The params objects are shared by all image views of their kind, so this also changes the
		// gravity held by images already added.
		imgParams.gravity = alignType;
		imgFillParams.gravity = alignType;
	}

	private void addImageView(String imgUrl) {
		ImageView imgView = null;
		// The suffix test is case-sensitive: "a.gif" takes the plain ImageView branch, while
		// "a.GIF" or "a.gif?x=1" is treated as non-GIF.
		if (!imgUrl.endsWith("gif")) {
			imgView = new HAWImageView(context);
			imgView.setLayoutParams(imgFillParams);

			this.urls.add(imgUrl);
			imgView.setTag(imgUrl);
			imgView.setOnClickListener(imageClickListener);
		} else {
			imgView = new ImageView(context);
			imgView.setLayoutParams(imgParams);
			imgView.setMinimumHeight(imgMinSize);
			imgView.setMinimumWidth(imgMinSize);
		}
		Global.imgLoader.loadDrawable(imgUrl, imgView);
		this.addView(imgView);
	}

}
