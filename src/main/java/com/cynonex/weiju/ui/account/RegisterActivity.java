package com.cynonex.weiju.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;
import com.cynonex.weiju.utils.AppConfig;

/**
 * Host of the register steps: RegisterPhonenumberFragment, RegisterVerificationFragment and
 * RegisterPasswordFragment, picked by the "com.cynonex.weiju.fragment" extra (phone number step
 * when absent). Each step opens a new RegisterActivity for the next one. The intent's extras are
 * the fragment's arguments, so "com.cynonex.weiju.cmd" (1 register, 2 link a phone number to the
 * account "extra.account.key") travels through all steps.
 */
public class RegisterActivity extends WeijuActivityBase implements View.OnClickListener {

    public static final String TAG = RegisterActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        ((TextView) findViewById(R.id.titleTextView)).setText(
                extras.getInt("com.cynonex.weiju.cmd", 1) == 2
                        ? R.string.account_link_phonenumber_title : R.string.entrance_register);
        View backImageView = findViewById(R.id.backImageView);
        backImageView.setTag(256);
        backImageView.setOnClickListener(this);

        if (savedInstanceState == null) {
            String tag = extras.getString("com.cynonex.weiju.fragment");
            Fragment fragment;
            if (RegisterVerificationFragment.TAG.equals(tag)) {
                fragment = new RegisterVerificationFragment();
            } else if (RegisterPasswordFragment.TAG.equals(tag)) {
                fragment = new RegisterPasswordFragment();
            } else {
                tag = RegisterPhonenumberFragment.TAG;
                fragment = new RegisterPhonenumberFragment();
            }
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.emptyContainer, fragment, tag).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 256:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a3, R.anim.a4);
        }
    }
}
