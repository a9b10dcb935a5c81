/*
 * onCreate parses the static sJson once into mThemeData, then three init methods fill the screen
 * from it, and the apply button runs applyFont on the same data. sJson must hold the JSON before
 * the activity is created; the splash sets it, and the tests set it directly.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.dataparse.JsonParsTool;
import com.ixlefen.ikeyboard.theme.domain.AppRecommend;
import com.ixlefen.ikeyboard.theme.domain.PriorityIMEItem;
import com.ixlefen.ikeyboard.theme.domain.RecommendItem;
import com.ixlefen.ikeyboard.theme.domain.ThemeAPKOnlineDataStructure;
import com.ixlefen.ikeyboard.theme.retro.utils.ChangeFontUtil;
import com.ixlefen.ikeyboard.theme.retro.utils.IMEUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shows the theme JSON that the splash left in sJson: the font on sample text, the recommended
 * themes and the app recommendation. Apply sends the font to the first keyboard app in the
 * priority list that can take it.
 */
public class ThemeDemoActivity extends Activity {

	/**
	 * Static, so it is shared across activities; whatever it holds when onCreate runs is what the
	 * screen shows.
	 */
	public static String sJson;

	private ThemeAPKOnlineDataStructure mThemeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are looked up by name, so a renamed layout yields id 0 here and the screen
		// can't be built.
		setContentView(ResUtils.getResId(this, "layout", "activity_theme_demo"));
		// Parsed once; the init methods and applyFont all read this object, and when the JSON
		// lacks data its lists are empty, so their loops add nothing.
		mThemeData = JsonParsTool.parseJson(sJson);

		initFontPreview();
		initRecommendList();
		initAppRecommend();
		findViewById(ResUtils.getResId(this, "id", "apply_font")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFont();
			}
		});
	}

	private void initFontPreview() {
		try {
			// The first font file is the one ChangeFontUtil sends.
			String[] fontGroup = getAssets().list("fonts");
			// With no fonts folder or an empty one, the preview keeps its default typeface.
			if (fontGroup != null && fontGroup.length > 0) {
				TextView preview = findViewById(ResUtils.getResId(this, "id", "font_preview"));
				// The path is "fonts", the separator and the file name, for example
				// fonts/parisienne_regular.ttf.
				preview.setTypeface(Typeface.createFromAsset(getAssets(),
						StringUtils.getString("fonts", File.separator, fontGroup[0])));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initRecommendList() {
		LinearLayout listView = findViewById(ResUtils.getResId(this, "id", "recommend_list"));
		for (RecommendItem item : mThemeData.mRecommendList) {
			// Copied into a final local so each click listener keeps its own item's package.
			final String packName = item.getPackName();
			TextView itemView = new TextView(this);
			itemView.setText(packName);
			// 16 pixels above and below each row, none at the sides.
			itemView.setPadding(0, 16, 0, 16);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeFontUtil.gotoGooglePlay(ThemeDemoActivity.this, packName);
				}
			});
			listView.addView(itemView);
		}
	}

	private void initAppRecommend() {
		final AppRecommend appRecommend = mThemeData.mAppRecommend;
		// Either case leaves the view as the layout declares it, with no click listener.
		if (appRecommend == null || !appRecommend.isEnable()) {
			return;
		}
		View appView = findViewById(ResUtils.getResId(this, "id", "app_recommend"));
		appView.setVisibility(View.VISIBLE);
		appView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the target URL with whichever app handles a view intent for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appRecommend.getTargetUrl())));
			}
		});
	}

	/**
	 * The list is sorted highest priority first. Without a keyboard that can take the font, the
	 * store page of the first one opens so the user can install or update it.
	 */
	private void applyFont() {
		List<PriorityIMEItem> imeList = mThemeData.mPriorityImeList;
		for (PriorityIMEItem ime : imeList) {
			String packName = ime.getImeName();
			// Only packages IMEUtils has a required version for are tried; any other listed
			// keyboard is skipped even when installed.
			Integer versionCode = IMEUtils.sVersionCodeMap.get(packName);
			// canChangeFont compares the installed version with versionCode; an installed version
			// equal to the required one passes and one below it fails.
			if (versionCode != null && ChangeFontUtil.canChangeFont(this, packName, versionCode)) {
				// All the keyboards IMEUtils knows open with the same launcher activity.
				ChangeFontUtil.sendBroadcastChangeFont(this, packName, IMEUtils.IKEYBOARD_MAINACTIVITY_NAME, packName);
				// Stopping at the first match means only one keyboard ever receives the font
				// broadcast.
				return;
			}
		}
		// An empty list does nothing at all.
		if (!imeList.isEmpty()) {
			ChangeFontUtil.gotoGooglePlay(this, imeList.get(0).getImeName());
		}
	}
}
