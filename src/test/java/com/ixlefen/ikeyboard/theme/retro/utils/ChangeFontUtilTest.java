/*
 * Checks ChangeFontUtil against packages registered with the shadow package manager: the installed
 * version must reach the required one, and the store link falls back from the store app to any app
 * that opens market links, then to a toast.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeFontUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void canChangeFontFromTheRequiredVersionOn() {
        PackageInfo info = new PackageInfo();
        info.packageName = IMEUtils.IKEYBOARD_PACKNAME;
        // Installed at exactly the old required version.
        info.versionCode = IMEUtils.IKEYBOARD_OLD_VERSION_CODE;
        shadowOf(app.getPackageManager()).installPackage(info);

        // Equal versions pass and requiring one more fails, so the check is installed version at
        // least the required one.
        assertTrue(ChangeFontUtil.canChangeFont(app, info.packageName, IMEUtils.IKEYBOARD_OLD_VERSION_CODE));
        assertFalse(ChangeFontUtil.canChangeFont(app, info.packageName, IMEUtils.IKEYBOARD_OLD_VERSION_CODE + 1));
        // A package that is not installed fails whatever version is required.
        assertFalse(ChangeFontUtil.canChangeFont(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME, 1));
        assertTrue(ChangeFontUtil.checkApkExist(app, info.packageName));
        assertFalse(ChangeFontUtil.checkApkExist(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
    }

    @Test
    public void storePageFallsBackToAnyAppThenToNoMarketToast() {
        // Makes startActivity fail when no registered activity resolves the intent, as on a device
        // without a store.
        shadowOf(app).checkActivities(true);
        ChangeFontUtil.gotoGooglePlay(app, "a.theme");
        // Nothing resolves, so nothing starts and the toast is the only result.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No Market", ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("a.browser", "a.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity that handles a view intent on the market scheme, so the second
        // attempt has somewhere to go.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        ChangeFontUtil.gotoGooglePlay(app, "a.theme");
        Intent started = shadowOf(app).getNextStartedActivity();
        // No package on the intent: the fallback opens whichever app handles the link, not only
        // the store.
        assertNull(started.getPackage());
        assertEquals("a.theme", started.getData().getQueryParameter("id"));
    }
}
