/*
 * Robolectric tests of the theme screen, fed the server's JSON file: the recommended list and its
 * taps, the app link, and how apply picks a keyboard by priority and installed version. Keyboards
 * are registered per test with the shadow package manager, so each test sees only the ones it
 * installs.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeDemoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The stand-in server's data: keyboards by priority com.qisiemoji.inputmethod (needs 174),
        // com.ixlefen.coolkeyboard (33), com.ixlefen.ikeyboard (33).
        ThemeDemoActivity.sJson = new String(Files.readAllBytes(Paths.get("stubs/themeserver/emojikeyboard.json")), UTF_8);
    }

    @Test
    public void showsRecommendationsAndTapsOpenStorePageAndAppUrl() {
        // setupActivity runs onCreate, which parses the sJson set in setUp.
        ThemeDemoActivity activity = Robolectric.setupActivity(ThemeDemoActivity.class);
        ViewGroup list = activity.findViewById(ResUtils.getResId(app, "id", "recommend_list"));
        // The two recommended themes appear in JSON order.
        assertEquals(Arrays.asList("com.qisiemoji.inputmethod.theme.neon", "com.qisiemoji.inputmethod.theme.love"),
                RunApp.texts(list));

        list.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent is bound to the store app's package and carries the theme package as
        // id, plus a referrer.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.qisiemoji.inputmethod.theme.love", store.getData().getQueryParameter("id"));
        assertEquals("utm_source=Parisienne Regular Font&utm_medium=cpc", store.getData().getQueryParameter("referrer"));

        View appView = activity.findViewById(ResUtils.getResId(app, "id", "app_recommend"));
        // Visible, so the JSON's app entry is enabled.
        assertEquals(View.VISIBLE, appView.getVisibility());
        appView.performClick();
        assertEquals(Uri.parse("https://api.themeserver.example/app/wallpaper"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void applySendsFontToFirstListedKeyboardThatCanTakeIt() {
        // The first-priority keyboard sits one version below its requirement and is skipped; the
        // second meets its 33 exactly and wins, even though the third has a higher version.
        install("com.qisiemoji.inputmethod", 173);
        install("com.ixlefen.coolkeyboard", 33);
        install("com.ixlefen.ikeyboard", 80);
        ThemeDemoActivity activity = Robolectric.setupActivity(ThemeDemoActivity.class);

        activity.findViewById(ResUtils.getResId(app, "id", "apply_font")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Apply also starts the chosen keyboard's activity.
        assertEquals("com.ixlefen.coolkeyboard", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, because applyFont stops at the first keyboard that can take the
        // font.
        assertEquals(1, broadcasts.size());
        Intent changeFont = broadcasts.get(0);
        // The action is CHANGE_FONT_ followed by the keyboard's package; the extras carry this
        // app's package and the path of a font file that exists on disk.
        assertEquals("CHANGE_FONT_com.ixlefen.coolkeyboard", changeFont.getAction());
        assertEquals(app.getPackageName(), changeFont.getStringExtra("CHANGE_FONT_PACKAGE"));
        File font = new File(changeFont.getStringExtra("CHANGE_FONT_FILE"));
        assertTrue(font.getPath(), font.isFile() && font.getName().equals("parisienne_regular.ttf"));
    }

    @Test
    public void applyWithoutKeyboardThatCanTakeItOpensStorePageOfFirstListed() {
        // One below its required 33, so no keyboard qualifies and apply opens the store page of
        // the first listed keyboard.
        install("com.ixlefen.coolkeyboard", 32);
        ThemeDemoActivity activity = Robolectric.setupActivity(ThemeDemoActivity.class);

        activity.findViewById(ResUtils.getResId(app, "id", "apply_font")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qisiemoji.inputmethod", store.getData().getQueryParameter("id"));
        // No font broadcast is sent when no keyboard qualifies.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /**
     * Registers a package with a version code, so canChangeFont sees it as installed.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
