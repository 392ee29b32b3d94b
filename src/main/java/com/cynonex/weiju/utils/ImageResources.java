package com.cynonex.weiju.utils;

import com.cynonex.weiju.R;

/**
 * Picks the picture-side resources: album placeholders and the colours of the repair states
 * (0 submitted, 1 accepted, 2 repairing, 3 done; anything else shows as submitted).
 */
public class ImageResources {

    private static final int[] ALBUM_PLACEHOLDERS = {R.color.album_placeholder_0, R.color.album_placeholder_1,
            R.color.album_placeholder_2, R.color.album_placeholder_3};

    private static final int[] STATE_COLORS = {R.color.repair_state_0, R.color.repair_state_1,
            R.color.repair_state_2, R.color.repair_state_3};

    private static final int[] STATE_BORDER_COLORS = {R.color.repair_state_border_0,
            R.color.repair_state_border_1, R.color.repair_state_border_2, R.color.repair_state_border_3};

    /** The placeholder of the album cover at a list position (they take turns). */
    public static int getDefaultImage(int position) {
        return ALBUM_PLACEHOLDERS[Math.abs(position) % ALBUM_PLACEHOLDERS.length];
    }

    /** The colour of a repair state, for its icon and its text. */
    public static int getStateRes(int state) {
        return STATE_COLORS[RepairStateText.index(state)];
    }

    public static int getStateBorderColor(int state) {
        return STATE_BORDER_COLORS[RepairStateText.index(state)];
    }
}
