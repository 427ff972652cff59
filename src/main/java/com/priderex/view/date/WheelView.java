/*
 * NumberPicker that shows a WheelAdapter's items, each followed by an optional label, and sends
 * message 1001 to a Handler whenever the selected index changes. The picker's values are plain
 * indexes 0 to count-1 with the adapter text shown over them, so getCurrentItem and setCurrentItem
 * work in indexes. Both user scrolling and a value-changing setCurrentItem reach notifyChanged.
 */
package com.priderex.view.date;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 日期滚轮：以 NumberPicker 显示适配器的各项（带单位标签），当前项改变时向 handler 发送 1001
 */
public class WheelView extends NumberPicker {
	/** 文字大小（像素），由调用者按屏幕高度设置 */
	public static int TEXT_SIZE = 24;
	/** 当前项改变时发给 handler 的消息 */
	private static final int CHANGE_FLAG = 1001;

	private WheelAdapter adapter;
	private String label;
	private boolean isCyclic = false;
	private Handler handler;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);// 不弹出输入法
		// isCyclic is still false here; setCyclic changes wrapping later.
		setWrapSelectorWheel(isCyclic);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChanged();
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		updateItems();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		updateItems();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		setWrapSelectorWheel(isCyclic);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getCurrentItem() {
		return getValue();
	}

	/** 循环时越界的位置绕回，否则取最近的一项 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// NumberPicker.setValue does not fire the value-change listener, so the message is sent
		// here, and only when the index actually moved.
		if (getValue() != old) {
			notifyChanged();
		}
	}

	private void notifyChanged() {
		if (handler != null) {
			handler.sendEmptyMessage(CHANGE_FLAG);
		}
	}

	// 按适配器重建显示的各项，保留当前项（超出新范围时取最后一项）
	private void updateItems() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = adapter.getItem(i) + (label == null ? "" : label);
		}
		// Displayed values are cleared before the range changes and set again after, so the old
		// array is never paired with the new range.
		setDisplayedValues(null);
		setMinValue(0);
		// The adapter needs at least one item: zero items make this -1, which NumberPicker
		// rejects.
		setMaxValue(count - 1);
		setDisplayedValues(values);
		setWrapSelectorWheel(isCyclic);
		// NumberPicker.setTextSize exists only from API level 29.
		if (Build.VERSION.SDK_INT >= 29) {
			setTextSize(TEXT_SIZE);
		}
	}

}
