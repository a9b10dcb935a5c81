/*
 * Holds one app recommendation: whether it shows, its icon URL and the URL it opens.
 * ThemeDemoActivity reads isEnable to decide whether to show the view, and reads getTargetUrl when
 * that view is tapped.
 */
package com.ixlefen.ikeyboard.theme.domain;

/**
 * An app recommended on the theme screen, opened by its target URL. Disabled unless the JSON
 * enables it.
 */
public class AppRecommend {

	private boolean mIsEnable = false;

	private String mIconUrl;

	private String mTargetUrl;

	public boolean isEnable() {
		return mIsEnable;
	}

	public void setIsEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}
}
