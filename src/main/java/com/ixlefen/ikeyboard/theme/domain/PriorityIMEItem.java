/*
 * Pairs a keyboard package name with a numeric priority; the sorted list of these decides which
 * keyboard ThemeDemoActivity.applyFont tries first.
 */
package com.ixlefen.ikeyboard.theme.domain;

/**
 * A keyboard app, by package name, with its priority. Sorting puts the highest priority first.
 */
public class PriorityIMEItem implements Comparable<PriorityIMEItem> {

	private int mPriority;

	private String mImeName;

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public String getImeName() {
		return mImeName;
	}

	public void setImeName(String imeName) {
		mImeName = imeName;
	}

	@Override
	public int compareTo(PriorityIMEItem another) {
		// The arguments are swapped, so priority 7 against 3 gives a negative result and 7 sorts
		// ahead; Integer.compare avoids the overflow a subtraction could hit.
		return Integer.compare(another.mPriority, mPriority);
	}
}
