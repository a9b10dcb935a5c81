/*
 * Robolectric tests of the splash's three outcomes. Offline, it waits about three seconds and uses
 * the bundled default JSON. Online, it fetches from the theme server, caches the answer and ends
 * as soon as the ad load reports. A failed request falls back to the cached copy, else the
 * default. Each test pumps the splash with RunApp.runSplash and checks ThemeDemoActivity.sJson and
 * the app's broadcasts.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.ixlefen.ikeyboard.theme.retro.utils.FileUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Has to match the name the splash writes its cache under, or the cache checks read the wrong
     * file.
     */
    private static final String CACHE_FILE = "theme_apk_json.json";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A splash whose request names a theme package that the theme server doesn't hold: it answers 404. */
    public static class FailingRequestSplash extends SplashActivity {
        @Override
        protected void configNetWorkParams() {
            super.configNetWorkParams();
            String url = ReflectionHelpers.getField(this, "mDataSrcUrl");
            // Reads the URL the parent built and changes it by field name, so renaming mDataSrcUrl
            // in SplashActivity breaks this only at run time.
            ReflectionHelpers.setField(this, "mDataSrcUrl", url + "-unknown");
        }
    }

    @Before
    public void setUp() {
        // sJson is static and outlives each test, so it is cleared to keep one test's result from
        // satisfying another.
        ThemeDemoActivity.sJson = null;
    }

    @After
    public void tearDown() {
        // Restores the default of no fill, which the other tests rely on to see loadFailAction.
        InterstitialAd.setFillForTest(false);
    }

    @Test
    public void offlineOpensThemeScreenAfterThreeSecondsWithBundledDefault() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkTools reports offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // 40 steps of 100 ms give the app clock 4 s, enough room for the 3 s wait.
        Intent next = RunApp.runSplash(splash, 100, 40, false);

        long elapsed = SystemClock.uptimeMillis() - start;
        // The clock advances in 100 ms steps, so the splash is seen ending somewhere between 3000
        // and 3500 ms.
        assertTrue(String.valueOf(elapsed), elapsed >= 3000 && elapsed < 3500);
        assertEquals(ThemeDemoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FileUtils.getStringFromAssetFile(app, "theme_apk_default.json"), ThemeDemoActivity.sJson);
        TextView percent = splash.get().findViewById(ResUtils.getResId(app, "id", "check_progress_percent"));
        String text = percent.getText().toString();
        // The label reads like "12%": digits followed by a percent sign, with a value above 0.
        assertTrue(text, text.endsWith("%") && Integer.parseInt(text.replace("%", "")) > 0);
    }

    @Test
    public void onlineCachesServerJsonAndFailedAdLoadEndsSplashAtOnce() throws Exception {
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // Step 0 holds the app clock still, while up to 1000 real sleeps of 10 ms give the request
        // time; the 15 s bound confirms no long timer was waited out.
        Intent next = RunApp.runSplash(splash, 0, 1000, false);

        assertTrue(SystemClock.uptimeMillis() - start < 15000);
        assertEquals(ThemeDemoActivity.class.getName(), next.getComponent().getClassName());
        // The path is relative to the directory the tests run in.
        String served = new String(Files.readAllBytes(Paths.get("stubs/themeserver/emojikeyboard.json")), UTF_8);
        assertEquals(served, ThemeDemoActivity.sJson);
        assertEquals(served, FileUtils.readStringFromFileCache(app, CACHE_FILE));
        // With no fill, only the failure broadcast goes out.
        assertEquals(List.of("loadFailAction"), broadcastActions());
    }

    @Test
    public void filledAdLoadEndsSplashThroughLoadSucAction() throws Exception {
        // Makes the ad load succeed, so the success action is sent.
        InterstitialAd.setFillForTest(true);
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        assertNotNull(RunApp.runSplash(splash, 0, 1000, false));
        assertTrue(SystemClock.uptimeMillis() - start < 15000);
        assertEquals(List.of("loadSucAction"), broadcastActions());
    }

    @Test
    public void failedRequestFallsBackToCacheElseBundledDefault() throws Exception {
        ActivityController<FailingRequestSplash> first = Robolectric.buildActivity(FailingRequestSplash.class).setup();
        assertNotNull(RunApp.runSplash(first, 0, 1000, false));
        // With no cache, the failed request leaves the bundled default in sJson and writes nothing
        // to the cache.
        assertEquals(FileUtils.getStringFromAssetFile(app, "theme_apk_default.json"), ThemeDemoActivity.sJson);
        assertNull(FileUtils.readStringFromFileCache(app, CACHE_FILE));

        // Seeds the cache, so the second run shows the cached copy is preferred over the default.
        FileUtils.writeStringToFileCache(app, CACHE_FILE, "{\"data\":{}}");
        ActivityController<FailingRequestSplash> second = Robolectric.buildActivity(FailingRequestSplash.class).setup();
        assertNotNull(RunApp.runSplash(second, 0, 1000, false));
        assertEquals("{\"data\":{}}", ThemeDemoActivity.sJson);
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // Every broadcast the app sent during the test, in the order sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
