/*
 * Concatenates values with StringBuilder.append; for example, getString("fonts", "/", "a.ttf")
 * gives "fonts/a.ttf", and a null part becomes the text "null".
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

public class StringUtils {

    /**
     * Joins the parts' string values in order, with nothing between them.
     */
    public static String getString(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
