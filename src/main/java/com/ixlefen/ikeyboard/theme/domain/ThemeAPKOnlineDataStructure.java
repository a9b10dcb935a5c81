/*
 * Mutable holder whose public lists start empty, so readers can loop over them without null checks
 * even when the JSON lacks those parts.
 */
package com.ixlefen.ikeyboard.theme.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme data that JsonParsTool reads from the server's JSON.
 */
public class ThemeAPKOnlineDataStructure {

	public List<RecommendItem> mRecommendList = new ArrayList<RecommendItem>();

	public List<PriorityIMEItem> mPriorityImeList = new ArrayList<PriorityIMEItem>();

	/**
	 * Null when the JSON holds no app recommendation.
	 */
	public AppRecommend mAppRecommend;
}
