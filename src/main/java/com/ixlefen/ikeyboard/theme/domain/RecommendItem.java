/*
 * One recommended theme entry; ThemeDemoActivity lists each by package name and hands that name to
 * the store link on tap.
 */
package com.ixlefen.ikeyboard.theme.domain;

/**
 * A recommended theme, opened by its package name in the store.
 */
public class RecommendItem {

	private String mIconUrl;

	private String mPackName;

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public String getPackName() {
		return mPackName;
	}

	public void setPackName(String packName) {
		mPackName = packName;
	}
}
