package com.cynonex.weiju.utils;

import com.cynonex.weiju.R;

/**
 * The colours of the bill ring's slices, taken in turn by slice position.
 */
public class ColorUtils {

    private static final int[] SLICES = {R.color.bill_slice_0, R.color.bill_slice_1, R.color.bill_slice_2,
            R.color.bill_slice_3, R.color.bill_slice_4, R.color.bill_slice_5};

    public static int getColorRes(int index) {
        return SLICES[Math.abs(index) % SLICES.length];
    }
}
