/*
 * Unit tests of JsonParsTool.parseJson, built from a small JSON template. They check the theme and
 * keyboard lists, the sort order, how a non-numeric priority cuts the parse short, and how the app
 * entry's status sets isEnable.
 */
package com.ixlefen.ikeyboard.theme.dataparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlefen.ikeyboard.theme.domain.PriorityIMEItem;
import com.ixlefen.ikeyboard.theme.domain.ThemeAPKOnlineDataStructure;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JsonParsToolTest {

    /**
     * Puts the keyboard entries and the app entries into the data object beside one fixed theme,
     * a.theme; passing empty arguments gives empty arrays.
     */
    private static String json(String imeList, String app) {
        return "{\"data\":{\"theme\":[{\"themePkgName\":\"a.theme\"}],\"\":[" + imeList + "],\"app\":[" + app + "]}}";
    }

    private static List<String> imeNames(ThemeAPKOnlineDataStructure data) {
        List<String> names = new ArrayList<>();
        for (PriorityIMEItem item : data.mPriorityImeList) {
            names.add(item.getImeName());
        }
        return names;
    }

    @Test
    public void sortsImesHighestPriorityFirstWithMissingPriorityLast() {
        ThemeAPKOnlineDataStructure data = JsonParsTool.parseJson(json(
                "{\"name\":\"low\",\"priority\":\"3\"},{\"name\":\"none\"},{\"name\":\"high\",\"priority\":\"7\"}",
                "{\"status\":\"1\",\"url\":\"https://x.example\"}"));

        assertEquals("a.theme", data.mRecommendList.get(0).getPackName());
        // The entry without a priority sorts after the one with priority 3, below every value
        // listed here.
        assertEquals(List.of("high", "low", "none"), imeNames(data));
        assertTrue(data.mAppRecommend.isEnable());
        assertEquals("https://x.example", data.mAppRecommend.getTargetUrl());
    }

    @Test
    public void nonNumericPriorityEndsParseBeforeAppRecommendation() {
        ThemeAPKOnlineDataStructure data = JsonParsTool.parseJson(json(
                "{\"name\":\"first\",\"priority\":\"2\"},{\"name\":\"bad\",\"priority\":\"high\"}",
                "{\"status\":\"1\"}"));

        // Parsing stops at the bad entry: the keyboard before it is kept, and the app entry, which
        // comes later, is never read.
        assertEquals(List.of("first"), imeNames(data));
        assertNull(data.mAppRecommend);
    }

    @Test
    public void appRecommendationStatusZeroDisablesAndOtherValuesKeepDefault() {
        // Status 0 and status 2 both come out disabled, a missing status comes out enabled, and
        // status 1 in the first test enables it.
        assertFalse(JsonParsTool.parseJson(json("", "{\"status\":\"0\"}")).mAppRecommend.isEnable());
        assertFalse(JsonParsTool.parseJson(json("", "{\"status\":\"2\"}")).mAppRecommend.isEnable());
        assertTrue(JsonParsTool.parseJson(json("", "{}")).mAppRecommend.isEnable());
    }

    @Test
    public void withoutDataGivesEmptyResult() {
        // JSON without a data object still yields a result rather than null, with empty lists and
        // no app entry.
        ThemeAPKOnlineDataStructure data = JsonParsTool.parseJson("{\"theme\":[]}");

        assertTrue(data.mRecommendList.isEmpty());
        assertTrue(data.mPriorityImeList.isEmpty());
        assertNull(data.mAppRecommend);
    }
}
