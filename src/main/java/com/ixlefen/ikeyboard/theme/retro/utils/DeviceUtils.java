/*
 * Both getters read the locale of the current resource configuration, so they follow the app's
 * configuration, returning codes such as "en" for the language and "US" for the country.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The device's language and country codes, as the theme server's query takes them.
 */
public class DeviceUtils {

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getICC(Context context) {
        return getLocale(context).getCountry();
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
