/*
 * Checks IMEUtils' queries for whether a keyboard package is enabled, whether it is the default
 * input method, and its installed version code, using Robolectric's shadow package manager, input
 * method manager and secure settings. setUp installs the package with version code 80 and lists
 * one input method for it, but leaves the enabled list empty and the default input method unset.
 * Each test therefore starts from the negative case and then changes one piece of state.
 * EMOJI_KEYBOARD_PACKNAME is never installed or listed here, so it serves as the negative control.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IMEUtilsTest {

    private static final String IME = IMEUtils.IKEYBOARD_PACKNAME;

    private final Application app = RuntimeEnvironment.getApplication();
    private InputMethodInfo imeInfo;

    @Before
    public void setUp() {
        PackageInfo info = new PackageInfo();
        info.packageName = IME;
        info.versionCode = 80;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The id of this info comes from the package and service class names, and the
        // default-input-method test writes exactly that id into settings.
        imeInfo = new InputMethodInfo(IME, IME + ".LatinIME", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(imeInfo));
    }

    @Test
    public void enabledOnlyWhenInstalledAndInEnabledList() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The package is installed and has a listed input method, but it is not in the enabled
        // list yet, so this must be false.
        assertFalse(IMEUtils.isImeEnabled(app, IME));

        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(imeInfo));
        assertTrue(IMEUtils.isImeEnabled(app, IME));
        assertFalse(IMEUtils.isImeEnabled(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
    }

    @Test
    public void currentOnlyWhenDefaultInputMethodIsThePackages() {
        assertFalse(IMEUtils.isImeCurrentInvoked(app, IME));

        // DEFAULT_INPUT_METHOD holds an input method id, not a package name, so the test stores
        // imeInfo's id and expects the check by package name to succeed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, imeInfo.getId());
        assertTrue(IMEUtils.isImeCurrentInvoked(app, IME));
        assertFalse(IMEUtils.isImeCurrentInvoked(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
    }

    @Test
    public void versionCodeIsZeroWhenNotInstalled() {
        assertEquals(80, IMEUtils.getImeVersionCode(app, IME));
        // A package that is not installed reads as version 0 and does not throw.
        assertEquals(0, IMEUtils.getImeVersionCode(app, IMEUtils.EMOJI_KEYBOARD_PACKNAME));
    }
}
