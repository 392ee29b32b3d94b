package com.cynonex.weiju.utils;

import com.cynonex.weiju.R;

/**
 * The texts of the repair states (0 submitted, 1 accepted, 2 repairing, 3 done; anything else
 * shows as submitted).
 */
public class RepairStateText {

    private static final int[] TEXTS = {R.string.repair_state_0, R.string.repair_state_1,
            R.string.repair_state_2, R.string.repair_state_3};

    private static final int[] SHORT_TEXTS = {R.string.repair_state_short_0, R.string.repair_state_short_1,
            R.string.repair_state_short_2, R.string.repair_state_short_3};

    private static final int[] DETAILS = {R.string.repair_state_detail_0, R.string.repair_state_detail_1,
            R.string.repair_state_detail_2, R.string.repair_state_detail_3};

    public static int getStateText(int state) {
        return TEXTS[index(state)];
    }

    /** The one-word state of the list rows. */
    public static int getStateShortText(int state) {
        return SHORT_TEXTS[index(state)];
    }

    /** The sentence under the state in the repair details. */
    public static int getStateDetail(int state) {
        return DETAILS[index(state)];
    }

    static int index(int state) {
        return state >= 0 && state < TEXTS.length ? state : 0;
    }
}
