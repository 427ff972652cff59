/*
 * WheelAdapter listing every integer from minValue to maxValue inclusive, computed from the index
 * as an offset from minValue.
 */
package com.priderex.view.date;

/**
 * 数字滚轮适配器，显示 min 到 max 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		// Out-of-range indexes return null rather than throwing.
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			// One extra character for the minus sign: -10 to 5 gives the length of "10", 2, plus 1
			// = 3.
			maxLen++;
		}
		return maxLen;
	}

}
