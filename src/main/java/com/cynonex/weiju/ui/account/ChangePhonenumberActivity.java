package com.cynonex.weiju.ui.account;

import android.os.Bundle;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.BaseActivity;

/**
 * Change of the account's phone number. It hosts ChangePhonenumberPasswordFragment, which asks
 * for the password and then hands on to the register steps with cmd 2. The extras
 * ("extra.account.key", "extra.account.phonenum") are the fragment's arguments.
 */
public class ChangePhonenumberActivity extends BaseActivity {

    public static final String TAG = ChangePhonenumberActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_change_phonenumber_title);
        if (savedInstanceState == null) {
            ChangePhonenumberPasswordFragment fragment = new ChangePhonenumberPasswordFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.emptyContainer, fragment, ChangePhonenumberPasswordFragment.TAG)
                    .commit();
        }
    }
}
