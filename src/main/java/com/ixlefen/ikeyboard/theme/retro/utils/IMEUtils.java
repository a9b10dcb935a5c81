/*
 * Answers questions about an installed input method package: whether it is installed and enabled,
 * whether it is the current default keyboard, and what its version code is. Each check first calls
 * createPackageContext as an install test, returning false or 0 when the package is not found, and
 * only then queries InputMethodManager, the secure settings or PackageManager. The class also
 * holds fixed package names, activity names, version numbers and store URLs. sVersionCodeMap,
 * keyed by package name, is filled once when the class loads.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.List;

public class IMEUtils {

    public static final String EMOJI_KEYBOARD_PRO_MAINACTIVITY_NAME = "com.qisi.ikeyboarduirestruct.NavigationActivity";
    public static final String EMOJI_KEYBOARD_PRO_PACKNAME = "com.ixlefen.coolkeyboard";

    public static final int EMOJI_KEYBOARD_PRO_VERSION_CODE = 33;
    public static final String EMOJI_KEYBOARD_LITE_PACKNAME = "com.ikeyboard.theme.petal";
    public static final int EMOJI_KEYBOARD_LITE_VERSION_CODE = 23;

    public static final String AKA_IKEYBOARD_MAINACTIVITY_NAME = "com.qisi.ikeyboarduirestruct.NavigationActivity";
    public static final String AKA_IKEYBOARD_PACKNAME = "com.qisiemoji.ikeyboard";
    public static final int AKA_IKEYBOARD_OLD_VERSION_CODE = 7;

    public static final String IKEYBOARD_MAINACTIVITY_NAME = "com.qisi.ikeyboarduirestruct" +
            ".NavigationActivity";
    public static final String IKEYBOARD_PACKNAME = "com.ixlefen.ikeyboard";
    public static final int IKEYBOARD_OLD_VERSION_CODE = 33;
    public static final int IKEYBOARD_MIN_VERSION = 73;

    public static final String EMOJI_KEYBOARD_MAINACTIVITY_NAME = "com.qisi.ikeyboarduirestruct.NavigationActivity";
    public static final String EMOJI_KEYBOARD_PACKNAME = "com.qisiemoji.inputmethod";
    public static final int EMOJI_KEYBOARD_VERSION_CODE = 174;

    public static final String KIKA_MARKET_URL = "https://play.google.com/store/apps/details?id="
            + "com.ikeyboard.theme.Fire";
    public static final String BACKGROUND_MARKET_URL = "https://play.google.com/store/apps/details" +
            "?id=com.kika.wallpaper";
    public static final String IKEY_MARKET_URL = "https://play.google.com/store/apps/details?id="
            + "com.ixlefen.ikeyboard.theme.Fire";
    /**
     * The map is public and mutable, and holds five entries. A get() for any other package returns
     * null, so callers must not unbox the result directly. IKEYBOARD_MIN_VERSION is not stored
     * here.
     */
    public static HashMap<String, Integer> sVersionCodeMap = new HashMap<>();

    static {
        sVersionCodeMap.put(AKA_IKEYBOARD_PACKNAME, AKA_IKEYBOARD_OLD_VERSION_CODE);
        sVersionCodeMap.put(IKEYBOARD_PACKNAME, IKEYBOARD_OLD_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_PRO_PACKNAME, EMOJI_KEYBOARD_PRO_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_PACKNAME, EMOJI_KEYBOARD_VERSION_CODE);
        sVersionCodeMap.put(EMOJI_KEYBOARD_LITE_PACKNAME, EMOJI_KEYBOARD_LITE_VERSION_CODE);
    }

    /**
     * "Enabled" means turned on in the system keyboard settings, not necessarily the one currently
     * selected; isImeCurrentInvoked checks the selected one.
     */
    public static boolean isImeEnabled(Context context, String imePckName) {
        try {
            Context otherContext = context.createPackageContext(imePckName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            if (otherContext == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // The package matches if any of its input method services is enabled.
        List<InputMethodInfo> immlist = imm.getEnabledInputMethodList();

        boolean result = false;

        for (InputMethodInfo imi : immlist) {
            if (imePckName.equals(imi.getPackageName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns false when the package is not installed or no input method belongs to it.
     */
    public static boolean isImeCurrentInvoked(Context context, String imePckName) {
        boolean ret = false;
        try {
            Context otherContext = context.createPackageContext(imePckName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            if (otherContext == null) {
                return ret;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return ret;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);

        if (context != null && imm != null) {
            InputMethodInfo imi = getInputMethodInfoOf(imePckName, imm);
            // DEFAULT_INPUT_METHOD holds the component id of the selected keyboard, the same form
            // that InputMethodInfo.getId() returns, so plain string equality decides the match.
            String currentImeId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // Only the first input method found for the package is compared, so a package with
            // several services counts as current only when that first one is the default.
            ret = (imi != null && imi.getId().equals(currentImeId));
        }
        return ret;
    }

    /**
     * Searches every installed input method, enabled or not, and returns the first one whose
     * package matches. It returns null for null arguments or when nothing matches.
     */
    static InputMethodInfo getInputMethodInfoOf(String packageName, InputMethodManager imm) {
        if (packageName == null || imm == null) {
            return null;
        }
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }


    /**
     * 获取输入法的版本号
     *
     * @param context     .
     * @param imePckName imePckName
     * @return 输入法的版本号，未安装时为 0
     */
    public static int getImeVersionCode(Context context, String imePckName) {

        int versionCode = 0;
        try {
            // createPackageContext doubles as the install check: a missing package throws
            // NameNotFoundException, which leaves versionCode at 0.
            Context otherContext = context.createPackageContext(imePckName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            PackageManager packageManager = otherContext.getPackageManager();
            // Flags 0 requests only the basic PackageInfo, which is enough to read versionCode.
            PackageInfo info = packageManager.getPackageInfo(imePckName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

}
