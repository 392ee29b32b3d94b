/*
 * Checks the two fields, then starts loader 3858 with the number, the password and an empty mcode.
 * The result decides between handing off to EntranceActivity and showing the error. Its two
 * package-level helpers read the pre-filled number and close the flow through EntranceActivity.
 */
package com.cynonex.weiju.ui.account;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Log-in screen: phone number and password, sent by AccountTask 3858. On success the account is
 * stored by the task and EntranceActivity replaces itself with MainActivity. The phone number is
 * pre-filled from "com.cynonex.weiju.bundle". Click tags: 256 back, 277 log in.
 */
public class LoginPhonenumberActivity extends WeijuActivityBase implements View.OnClickListener {

    public static final String TAG = LoginPhonenumberActivity.class.getCanonicalName();

    private EditText mPhoneEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phonenumber);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.entrance_login);
        mPhoneEditText = (EditText) findViewById(R.id.phoneEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);

        // onClick switches on these tags, not on the view ids.
        setClick(R.id.backImageView, 256);
        setClick(R.id.loginButton, 277);

        String phoneNumber = getBundlePhoneNumber(this);
        // When a number is already given, focus moves to the password, the only field left to
        // fill.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneEditText.setText(phoneNumber);
            mPasswordEditText.requestFocus();
        }
    }

    private void setClick(int id, int tag) {
        View view = findViewById(id);
        view.setTag(tag);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 256:
                // The back icon goes through onBackPressed, so it gets the same reverse animation
                // as the system back key.
                onBackPressed();
                break;
            case 277:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Called after super finishes the screen, so the override applies to leaving this screen.
        super.onBackPressed();
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a3, R.anim.a4);
        }
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String phoneNumber = mPhoneEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        // The number is checked first, so when both fields are empty only the phone toast appears.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(this, R.string.account_login_phonenumber_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.account_login_password_empty);
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra.account.phonenum", phoneNumber);
        args.putString("extra.account.passwd", password);
        args.putString("extra.account.mcode", "");
        // Destroying first makes initLoader build a new AccountTask with these args instead of
        // returning an earlier result for 3858.
        getLoaderManager().destroyLoader(3858);
        getLoaderManager().initLoader(3858, args, mAccountLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The loading indicator is keyed by loader id and is hidden with the same id when the
            // result arrives.
            LoaderUtils.showLoading(LoginPhonenumberActivity.this, id);
            return new AccountTask(LoginPhonenumberActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Destroyed as soon as the result arrives, so a later tap starts a new log-in.
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            if (loader.getId() == 3858) {
                if (data.isValid()) {
                    // startMainActivity also finishes this screen.
                    startMainActivity(LoginPhonenumberActivity.this);
                } else {
                    // On failure the fields keep their text, ready for another try.
                    ToastUtils.show(LoginPhonenumberActivity.this, data.getUserMessage());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    /**
     * The phone number in the "com.cynonex.weiju.bundle" extra of the activity's intent, or null.
     */
    static String getBundlePhoneNumber(Activity activity) {
        // Null when the extra is missing; a bundle without the phone number key also gives null.
        Bundle bundle = activity.getIntent().getBundleExtra("com.cynonex.weiju.bundle");
        return bundle == null ? null : bundle.getString("com.cynonex.weiju.phonenumber");
    }

    /**
     * Ends a log-in or registration: EntranceActivity, brought back to the top (which drops the
     * screens above it), opens MainActivity with the account sync and finishes.
     */
    static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, EntranceActivity.class);
        // If EntranceActivity is already in the task, CLEAR_TOP with SINGLE_TOP removes the
        // activities above it and passes this intent to the running instance through onNewIntent
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.cynonex.weiju.jump.mainactivity", true);
        intent.putExtra("com.cynonex.weiju.account.auto.login", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
