/*
 * Supplies one ImageView per URL to a GridView, sizing every cell from the grid's column width and
 * the given ratio, and loading each image asynchronously through the shared loader.
 */
package com.priderex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.priderex.core.Global;

import java.util.List;

/**
 * 图片网格：每格一张网络图片，宽为GridView的列宽，高按 widthRate:heightRate 的比例算出
 */
public class GridViewAdapter2 extends BaseAdapter {
	private Context context;
	private GridView gridView;
	private int widthRate;
	private int heightRate;
	/**
	 * Must be set through setImages before the grid asks for a count.
	 */
	private List<String> imgUrls;

	public GridViewAdapter2(Context context, GridView gridView, int widthRate, int heightRate) {
		this.context = context;
		this.gridView = gridView;
		// widthRate must be non-zero, since it divides the cell height.
		this.widthRate = widthRate;
		this.heightRate = heightRate;
	}

	public void setImages(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView = (ImageView) convertView;
		if (imgView == null) {
			imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// GridView在取子View前已算好列宽
		int width = gridView.getColumnWidth();
		// Integer arithmetic: a 240px column with widthRate 4 and heightRate 3 gives 240 * 3 / 4 =
		// 180px.
		imgView.setLayoutParams(new AbsListView.LayoutParams(width, width * heightRate / widthRate));
		// Clears a recycled cell so it doesn't show its old image until the new one arrives.
		imgView.setImageBitmap(null);
		Global.imgLoader.loadDrawable(imgUrls.get(position), imgView);
		return imgView;
	}
}
