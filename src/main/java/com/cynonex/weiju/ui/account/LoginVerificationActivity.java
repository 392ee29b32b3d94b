/*
 * Drives log-in by SMS code. The phone field must have exactly the resource-defined length. The
 * get-code button starts loader 3864 and, once that succeeds, a 60 s countdown that keeps the
 * button disabled. The login button starts loader 3858, whose success opens the main screen. Both
 * requests share one set of loader callbacks: they show a loading indicator keyed by loader id
 * when the loader is created, then hide it, destroy the loader and toast any error when the result
 * arrives.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Log-in by SMS code: AccountTask 3864 sends a code to the phone number (resend after a 60 s
 * countdown), then 3858 logs in with the typed code as mcode and an empty password. The phone
 * number is pre-filled from "com.cynonex.weiju.bundle". Click tags: 256 back, 281 get code,
 * 277 log in.
 */
public class LoginVerificationActivity extends WeijuActivityBase implements View.OnClickListener {

    public static final String TAG = LoginVerificationActivity.class.getCanonicalName();

    /**
     * Exact length a phone number must have, read from resources in onCreate; getPhoneNumber
     * compares against it, so it must be set before any click.
     */
    private int PHONE_NUMBER_LENGTH;

    private EditText mPhoneEditText;
    private EditText mVerificationEditText;
    private Button mVerificationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verification);
        PHONE_NUMBER_LENGTH = getResources().getInteger(R.integer.phone_number_length);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.account_login_verification_title);
        mPhoneEditText = (EditText) findViewById(R.id.phoneEditText);
        mVerificationEditText = (EditText) findViewById(R.id.verificationEditText);
        mVerificationButton = (Button) findViewById(R.id.verificationButton);
        View loginButton = findViewById(R.id.loginButton);
        View backImageView = findViewById(R.id.backImageView);

        // onClick switches on these Integer tags, so a new clickable view needs its own tag and
        // case.
        backImageView.setTag(256);
        mVerificationButton.setTag(281);
        loginButton.setTag(277);
        backImageView.setOnClickListener(this);
        mVerificationButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Pre-fills only when the earlier screen left a number; otherwise the field keeps what the
        // layout gives it.
        String phoneNumber = LoginPhonenumberActivity.getBundlePhoneNumber(this);
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneEditText.setText(phoneNumber);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch the button after the screen is gone.
        mVerificationCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 256:
                onBackPressed();
                // Called after onBackPressed so the custom animation replaces the default one for
                // the closing screen.
                if (AppConfig.isTransitionEnabled()) {
                    overridePendingTransition(R.anim.a3, R.anim.a4);
                }
                break;
            case 281:
                getVerificationCode();
                break;
            case 277:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the trimmed text only when its length equals PHONE_NUMBER_LENGTH, otherwise toasts
     * and returns null; only the length is checked, not the characters. Were the length 11, a
     * 10-character entry is refused, and so is one whose inner space pushes it to 12.
     */
    private String getPhoneNumber() {
        String phoneNumber = mPhoneEditText.getText().toString().trim();
        if (phoneNumber.length() != PHONE_NUMBER_LENGTH) {
            ToastUtils.show(this, R.string.account_phonenumber_invalid);
            return null;
        }
        return phoneNumber;
    }

    private void getVerificationCode() {
        String phoneNumber = getPhoneNumber();
        if (phoneNumber != null) {
            Bundle args = new Bundle();
            args.putString("extra.account.phonenum", phoneNumber);
            // initLoader with an id that already exists would reuse the old loader and its
            // arguments, so destroying it first makes every tap send a new request.
            getLoaderManager().destroyLoader(3864);
            getLoaderManager().initLoader(3864, args, mAccountLoaderCallbacks);
        }
    }

    private void login() {
        String phoneNumber = getPhoneNumber();
        if (phoneNumber == null) {
            return;
        }
        String mCode = mVerificationEditText.getText().toString().trim();
        // Only whether the code is empty is checked here.
        if (TextUtils.isEmpty(mCode)) {
            ToastUtils.show(this, R.string.account_login_mcode_empty);
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra.account.phonenum", phoneNumber);
        args.putString("extra.account.passwd", "");
        args.putString("extra.account.mcode", mCode);
        getLoaderManager().destroyLoader(3858);
        getLoaderManager().initLoader(3858, args, mAccountLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The loading indicator is keyed by the loader id, matching hideLoading in
            // onLoadFinished.
            LoaderUtils.showLoading(LoginVerificationActivity.this, id);
            return new AccountTask(LoginVerificationActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Destroyed once handled, so the finished result is not delivered again and the next
            // request with this id gets a new task.
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            AccountTask task = (AccountTask) loader;
            // On failure no countdown starts, so the get-code button stays enabled for another
            // try.
            if (!data.isValid()) {
                ToastUtils.show(LoginVerificationActivity.this, data.getUserMessage());
                return;
            }
            switch (loader.getId()) {
                case 3864:
                    // As on the register screen, the code is filled in for offline tests.
                    if (AppConfig.isOfflineMode()) {
                        mVerificationEditText.setText(task.key);
                    }
                    // The timer's first tick runs at once and disables the button; onFinish
                    // enables it again after 60 s.
                    mVerificationCountDownTimer.start();
                    break;
                case 3858:
                    LoginPhonenumberActivity.startMainActivity(LoginVerificationActivity.this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    /**
     * The code can be asked for again once a minute.
     */
    private CountDownTimer mVerificationCountDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds left come from integer division, e.g. 59999 ms shows 59 and 1500 ms shows 1.
            mVerificationButton.setText(String.format(
                    getString(R.string.common_mcode_countdown), millisUntilFinished / 1000));
            mVerificationButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the original label and lets the user ask for a new code.
            mVerificationButton.setText(R.string.account_register_verification);
            mVerificationButton.setEnabled(true);
        }
    };
}
