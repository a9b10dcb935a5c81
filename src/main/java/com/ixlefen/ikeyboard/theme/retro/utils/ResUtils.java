/*
 * Resolves resources by name through getIdentifier in the app's own package, so a resource renamed
 * in XML only shows up at run time, as id 0.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.content.Context;

/**
 * Looks up this app's resources by type and name instead of through R.
 */
public class ResUtils {

    /**
     * Returns 0 when the app has no such resource.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
