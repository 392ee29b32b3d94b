/*
 * Reads the account key and current number from its arguments, checks the typed password and runs
 * a log-in loader on the activity's LoaderManager. Only a valid result for loader 3858 rebuilds
 * the session and starts RegisterActivity, and then the hosting activity is finished. The loader
 * callbacks are held in a field and reach the fragment's state through getActivity.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * First step of a phone number change: the account's password is confirmed by logging in again
 * (AccountTask 3858 with the current number), then RegisterActivity takes the new number through
 * the phone and verification steps with cmd 2, which ends in AccountTask 3862. Next is tagged 280.
 */
public class ChangePhonenumberPasswordFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = ChangePhonenumberPasswordFragment.class.getCanonicalName();

    private EditText mPasswordEditText;

    private String mAccountKey;
    private String mPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both stay null when no arguments were set; the key is only carried on to
            // RegisterActivity.
            mAccountKey = bundle.getString("extra.account.key");
            mPhoneNumber = bundle.getString("extra.account.phonenum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_phonenumber_password, null);
        ((TextView) view.findViewById(R.id.phoneTextView)).setText(mPhoneNumber);
        mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        View nextButton = view.findViewById(R.id.nextButton);
        // onClick switches on this tag, and 280 is the only case it handles.
        nextButton.setTag(280);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The unboxing assumes every view given this listener has an Integer tag.
        switch ((Integer) v.getTag()) {
            case 280:
                confirmPassword();
                break;
            default:
                break;
        }
    }

    private void confirmPassword() {
        // Trimmed, so a password made only of spaces counts as empty and is rejected with a toast.
        String password = mPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getActivity(), R.string.account_login_password_empty);
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra.account.phonenum", mPhoneNumber);
        args.putString("extra.account.passwd", password);
        args.putString("extra.account.mcode", "");
        // The log-in stores the account again: nickname and portrait go along so they are kept.
        Account account = AccountSettings.getAccount(getActivity());
        if (account != null) {
            args.putString("extra.account.nickname", account.getNickname());
            args.putString("extra.account.portrait", account.getPortrait());
        }
        // Destroying first drops any earlier loader 3858, because initLoader would otherwise hand
        // back that loader and its old result instead of building an AccountTask with these args.
        getActivity().getLoaderManager().destroyLoader(3858);
        getActivity().getLoaderManager().initLoader(3858, args, mAccountLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The loading indicator is keyed by loader id and is hidden with the same id in
            // onLoadFinished.
            LoaderUtils.showLoading(getActivity(), id);
            return new AccountTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Destroyed as soon as the result arrives, so the next password attempt starts a new
            // task.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            // These callbacks act only on loader 3858; any other id is just cleaned up.
            if (loader.getId() != 3858) {
                return;
            }
            if (data.isValid()) {
                // The log-in issued a new token: the session goes on with it.
                UserSession.createSession(AccountSettings.getAccount(getActivity()),
                        AccountSettings.getCurrentApartment(getActivity()));
                // Reached only on a valid log-in, after the session has been rebuilt from what the
                // log-in stored.
                startRegisterActivity();
            } else {
                // On failure the fragment stays open, so the user can fix the password and press
                // next again.
                ToastUtils.show(getActivity(), data.getUserMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    private void startRegisterActivity() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        // RegisterActivity opens at the phone number step; only the account key goes along, not
        // the password.
        intent.putExtra("com.cynonex.weiju.fragment", RegisterPhonenumberFragment.TAG);
        intent.putExtra("com.cynonex.weiju.cmd", 2);
        intent.putExtra("extra.account.key", mAccountKey);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            // Animations are used only when AppConfig enables them, and they are set right after
            // startActivity, where overridePendingTransition takes effect.
            getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
        // Finishing the host removes the password step from the back stack, so going back from the
        // register steps does not return here.
        getActivity().finish();
    }
}
