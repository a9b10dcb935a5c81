/*
 * Turns a theme-server JSON response into a ThemeAPKOnlineDataStructure. parseJson descends into
 * the top-level "data" object and fills three parts in order: the recommended-theme list, the IME
 * priority list (sorted after it is read) and one app recommendation taken from the first element
 * of its array. The JSON key names are static fields set once by the static initializer. Any
 * exception stops parsing where it happened, so the caller always gets a non-null object holding
 * whatever was read before the failure.
 */
package com.ixlefen.ikeyboard.theme.dataparse;

import com.ixlefen.ikeyboard.theme.domain.AppRecommend;
import com.ixlefen.ikeyboard.theme.domain.PriorityIMEItem;
import com.ixlefen.ikeyboard.theme.domain.RecommendItem;
import com.ixlefen.ikeyboard.theme.domain.ThemeAPKOnlineDataStructure;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParsTool {

	private static String KEY_THEMEINFO = null;

	private static String KEY_THEME_AUTHOR = null;

	private static String KEY_THEME_SIZE = null;

	private static String KEY_THEME_DESC = null;

	private static String KEY_RECOMMEND_THEME = null;

	private static String KEY_SORT_IME_LIST = null;

	private static String KEY_APP_RECOMMEND = null;

	private static String KEY_RECOMMEND_ICON_URL = null;

	private static String KEY_RECOMMEND_PCKNAME = null;

	private static String KEY_IME_PRIORITY = null;

	private static String KEY_IME_NAME = null;

	private static String KEY_APP_RECOMMEND_ENABLE = null;

	private static String KEY_APP_ICON_URL = null;

	private static String KEY_APP_TARGET_URL = null;

	static {
		// These keys are assigned when the class loads, so every parseJson call sees them already
		// set.
		KEY_THEMEINFO = "info";
		KEY_THEME_AUTHOR = "themeAuthName";
		KEY_THEME_SIZE = "theme_size";
		KEY_THEME_DESC = "theme_desc";
		KEY_RECOMMEND_THEME = "theme";
		KEY_SORT_IME_LIST = "";
		KEY_APP_RECOMMEND = "app";
		KEY_RECOMMEND_ICON_URL = "themeIcon";
		KEY_RECOMMEND_PCKNAME = "themePkgName";
		KEY_IME_PRIORITY = "priority";
		KEY_IME_NAME = "name";
		KEY_APP_RECOMMEND_ENABLE = "status";
		KEY_APP_ICON_URL = "icon";
		KEY_APP_TARGET_URL = "url";
	}

	public static ThemeAPKOnlineDataStructure parseJson(String json) {
		ThemeAPKOnlineDataStructure data = new ThemeAPKOnlineDataStructure();
		JSONObject jsonObj;
		try {
			// optJSONObject returns null for a missing "data" key, so the next dereference throws
			// and the catch below returns the still-empty structure.
			jsonObj = new JSONObject(json).optJSONObject("data");
			jsonObj.optJSONObject(KEY_THEMEINFO);
			JSONArray recommendList = jsonObj.optJSONArray(KEY_RECOMMEND_THEME);
			for (int i = 0; i < recommendList.length(); i++) {

				RecommendItem item = new RecommendItem();

				// The cast expects every array element to be an object. A non-object element
				// throws ClassCastException, which ends the parse with only the items read so far.
				JSONObject jsonItem = (JSONObject) recommendList.get(i);
				String iconUrl = jsonItem.optString(KEY_RECOMMEND_ICON_URL, "");
				String pckName = jsonItem.optString(KEY_RECOMMEND_PCKNAME, "");

				item.setIconUrl(iconUrl);
				item.setPackName(pckName);

				data.mRecommendList.add(item);
			}
			JSONArray sortImeJsonArray = jsonObj
					.optJSONArray(KEY_SORT_IME_LIST);
			for (int j = 0; j < sortImeJsonArray.length(); j++) {

				PriorityIMEItem imeItem = new PriorityIMEItem();

				JSONObject jsonItem = (JSONObject) sortImeJsonArray.get(j);
				// A missing priority defaults to "0". A non-numeric value makes parseInt throw,
				// which stops parsing with the IME list partly built and unsorted.
				String priority = jsonItem.optString(KEY_IME_PRIORITY, "0");
				String imeName = jsonItem.optString(KEY_IME_NAME);

				imeItem.setPriority(Integer.parseInt(priority));
				imeItem.setImeName(imeName);

				data.mPriorityImeList.add(imeItem);
			}
			// The order comes from PriorityIMEItem's own comparison.
			Collections.sort(data.mPriorityImeList);

			JSONArray appRecommendJsonArray = jsonObj
					.optJSONArray(KEY_APP_RECOMMEND);

			// Only the first app entry is used, and an empty array makes get(0) throw.
			JSONObject appRecommendJsonObj = (JSONObject) appRecommendJsonArray
					.get(0);
			AppRecommend appRecommend = new AppRecommend();
			String status = appRecommendJsonObj.optString(
					KEY_APP_RECOMMEND_ENABLE, "1");
			String iconUrl = appRecommendJsonObj.optString(KEY_APP_ICON_URL);
			String targetUrl = appRecommendJsonObj.optString(KEY_APP_TARGET_URL);
			// Status defaults to "1", which enables the recommendation. Any value other than "0"
			// or "1" leaves the enable flag unset here.
			if (status.equals("0")) {
				appRecommend.setIsEnable(false);
			} else if (status.equals("1")) {
				appRecommend.setIsEnable(true);
			}
			appRecommend.setIconUrl(iconUrl);
			appRecommend.setTargetUrl(targetUrl);
			data.mAppRecommend = appRecommend;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
