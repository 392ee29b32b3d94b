package com.cynonex.weiju.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the screen density, no context needed.
 */
public class DensityUtils {

    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
