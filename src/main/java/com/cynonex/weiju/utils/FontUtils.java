package com.cynonex.weiju.utils;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces of the app, by font family name; each is made once and then shared.
 */
public class FontUtils {

    /** Texts of the guides and the discovery footer. */
    public static final String FONT_DEFAULT = "sans-serif";

    /** Digits of the elevator floor display. */
    public static final String FONT_LED = "monospace";

    /** Times in the record lists. */
    public static final String TIME_FONT = "sans-serif-light";

    /** Count digits of the security page. */
    public static final String FONT_NORMAL = "sans-serif-thin";

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(String family) {
        Typeface typeface = cache.get(family);
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }
            cache.put(family, typeface);
        }
        return typeface;
    }
}
