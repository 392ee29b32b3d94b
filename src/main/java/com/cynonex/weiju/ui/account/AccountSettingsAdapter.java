/*
 * Turns the stored account into settings rows. loadItems rebuilds mList from AccountSettings when
 * the adapter is made and on each notifyDataSetChanged, and getView styles each recycled row by
 * its TYPE. Item ids are the TYPE tags, not positions, so a click handler can switch on the id.
 */
package com.cynonex.weiju.ui.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.settings.AccountSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The account screen's settings list: one row per AccountSettingsItem.TYPE, built from the
 * stored account when the adapter is made and on notifyDataSetChanged. The nickname and phone
 * number rows show their values; log-out is a centred red row without an arrow.
 */
public class AccountSettingsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AccountSettingsItem> mList = new ArrayList<AccountSettingsItem>();

    public AccountSettingsAdapter(Context context) {
        mContext = context;
        // The rows must exist before the list first asks getCount, which returns mList's size.
        loadItems();
    }

    /**
     * Reads the stored account again, so the account screen's refresh shows a changed nickname.
     */
    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the base call means the list view queries the fresh rows when it
        // redraws.
        loadItems();
        super.notifyDataSetChanged();
    }

    private void loadItems() {
        // Cleared first, so a refresh replaces the rows instead of adding a second set.
        mList.clear();
        Account account = AccountSettings.getAccount(mContext);
        // values() runs in declaration order, which gives the list order; every row is added even
        // when the account is null.
        for (AccountSettingsItem.TYPE type : AccountSettingsItem.TYPE.values()) {
            String value = null;
            // With no stored account the nickname row keeps a null value.
            if (type == AccountSettingsItem.TYPE.NICKNAME && account != null) {
                value = account.getNickname();
            } else if (type == AccountSettingsItem.TYPE.PHONENUMBER) {
                // A missing account or an empty number shows the "none" string instead of a blank;
                // every row other than nickname and phone number keeps a null value.
                value = (account == null || TextUtils.isEmpty(account.getPhoneNumber()))
                        ? mContext.getString(R.string.account_settings_phonenumber_none)
                        : account.getPhoneNumber();
            }
            mList.add(new AccountSettingsItem(type, value));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AccountSettingsItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The TYPE tag, for example 8 for LOGOUT, whatever the row's position.
        return mList.get(position).getTAG();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached; an existing convertView is reused as
            // it is.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.account_settings_listitem,
                    parent, false);
        }
        AccountSettingsItem item = getItem(position);
        boolean logout = item.getType() == AccountSettingsItem.TYPE.LOGOUT;
        TextView labelTextView = (TextView) convertView.findViewById(R.id.labelTextView);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        labelTextView.setText(item.getTextID());
        // Gravity, colour and arrow are set in both branches on every call, because a recycled
        // view may still carry the other kind of row's style.
        labelTextView.setGravity(logout ? Gravity.CENTER : Gravity.LEFT);
        labelTextView.setTextColor(mContext.getResources().getColor(
                logout ? R.color.alarm_red : R.color.text_dark));
        // Null for rows without a value, which TextView shows as empty text, wiping text left over
        // from a recycled row.
        valueTextView.setText(item.getValue());
        convertView.findViewById(R.id.arrowTextView).setVisibility(logout ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
