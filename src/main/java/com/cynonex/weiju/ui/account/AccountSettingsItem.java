package com.cynonex.weiju.ui.account;

import com.cynonex.weiju.R;

/**
 * One row of the account screen's settings list: what it opens (its TYPE, whose tag
 * AccountDetailsActivity switches on) and the value shown beside its label.
 */
public class AccountSettingsItem {

    /**
     * The rows in list order, each with its tag and label.
     */
    public enum TYPE {
        NICKNAME(1, R.string.account_settings_nickname),
        QRCODE(2, R.string.account_settings_qrcode),
        APARTMENT(3, R.string.account_settings_apartment),
        PHONENUMBER(4, R.string.account_settings_phonenumber),
        LINKED_ACCOUNT(5, R.string.account_settings_linked),
        PASSWORD(6, R.string.account_settings_password),
        ABOUT(7, R.string.account_settings_about),
        LOGOUT(8, R.string.account_settings_logout);

        private final int tag;
        private final int textId;

        TYPE(int tag, int textId) {
            this.tag = tag;
            this.textId = textId;
        }
    }

    private final TYPE type;
    private final String value;

    public AccountSettingsItem(TYPE type, String value) {
        this.type = type;
        this.value = value;
    }

    public TYPE getType() {
        return type;
    }

    public int getTAG() {
        return type.tag;
    }

    public int getTextID() {
        return type.textId;
    }

    public String getValue() {
        return value;
    }
}
