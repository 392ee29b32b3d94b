/*
 * Collects and submits the password for the last register step. Phone number, account key and
 * command come from the fragment arguments in onCreate. Submit is enabled only while both fields
 * have a valid length, and submitting also needs them to match. Submit starts loader 3868, or 3862
 * for command 2, on the activity's LoaderManager; one callbacks object handles every id and chains
 * a successful registration into login 3858. Each loader is destroyed before it starts and again
 * after its result, so every request runs afresh with its own arguments.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Last register step: the password, typed twice (R.integer.password_min_length to
 * password_max_length characters; differing entries are refused). With cmd 1 AccountTask 3868
 * registers the phone number and 3858 logs in, then EntranceActivity opens MainActivity. With
 * cmd 2 3862 gives the account "extra.account.key" the phone number and password, the stored
 * account gets the number and the account screen comes back. Submit is tagged 277.
 */
public class RegisterPasswordFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RegisterPasswordFragment.class.getCanonicalName();

    /**
     * Inclusive bounds used by isValidLength, read from resources in onCreate.
     */
    private int PASSWORD_MIN_LENGTH;
    private int PASSWORD_MAX_LENGTH;

    private EditText mPasswordEditText1;
    private EditText mPasswordEditText2;
    private Button mSubmitButton;

    /**
     * Set from the arguments in onCreate and used both by the register-then-login chain and by the
     * link request.
     */
    private String mPhoneNumber;
    private String mAccountKey;
    /**
     * Any value other than 2 is handled as registration.
     */
    private int mCmd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments become an empty bundle, so the number and key are null and the command
        // falls back to 1.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        mPhoneNumber = bundle.getString("com.cynonex.weiju.phonenumber");
        mAccountKey = bundle.getString("extra.account.key");
        mCmd = bundle.getInt("com.cynonex.weiju.cmd", 1);
        PASSWORD_MIN_LENGTH = getResources().getInteger(R.integer.password_min_length);
        PASSWORD_MAX_LENGTH = getResources().getInteger(R.integer.password_max_length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_password, null);
        mPasswordEditText1 = (EditText) view.findViewById(R.id.passwordEditText1);
        mPasswordEditText2 = (EditText) view.findViewById(R.id.passwordEditText2);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        mSubmitButton = (Button) view.findViewById(R.id.submitButton);

        // One watcher sits on both fields, so an edit to either one re-checks the submit button.
        mPasswordEditText1.addTextChangedListener(mPasswordWatcher);
        mPasswordEditText2.addTextChangedListener(mPasswordWatcher);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checked shows both passwords as plain text.
                for (EditText editText : new EditText[] { mPasswordEditText1, mPasswordEditText2 }) {
                    editText.setTransformationMethod(isChecked
                            ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    // Moves the cursor to the end of the text after the display mode changes.
                    editText.setSelection(editText.getText().length());
                }
            }
        });
        // Starts disabled because the watcher only runs on later edits.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setTag(277);
        mSubmitButton.setOnClickListener(this);
        return view;
    }

    private boolean isValidLength(String password) {
        // Both ends are inclusive: with bounds 6 and 16, lengths 6 and 16 pass and 5 or 17 do not.
        return password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
    }

    private TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks only the lengths of the trimmed texts; equality is left to submit, so two
            // different valid passwords still enable the button.
            mSubmitButton.setEnabled(
                    isValidLength(mPasswordEditText1.getText().toString().trim())
                    && isValidLength(mPasswordEditText2.getText().toString().trim()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 277:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String password = mPasswordEditText1.getText().toString().trim();
        // Compared after trimming, so leading or trailing spaces cause no mismatch; the trimmed
        // text is what gets sent.
        if (!password.equals(mPasswordEditText2.getText().toString().trim())) {
            ToastUtils.show(getActivity(), R.string.account_register_password_mismatch);
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra.account.phonenum", mPhoneNumber);
        args.putString("extra.account.passwd", password);
        // Only command 2 adds the account key; registration sends just the number and the
        // password.
        if (mCmd == 2) {
            args.putString("extra.account.key", mAccountKey);
            startLoader(3862, args);
        } else {
            startLoader(3868, args);
        }
    }

    private void startLoader(int id, Bundle args) {
        // Uses the host activity's framework LoaderManager. Destroying first matters because
        // initLoader would otherwise reuse an existing loader with its old arguments and result.
        getActivity().getLoaderManager().destroyLoader(id);
        getActivity().getLoaderManager().initLoader(id, args, mAccountLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The indicator is keyed by loader id, so hideLoading in onLoadFinished closes the
            // matching one.
            LoaderUtils.showLoading(getActivity(), id);
            return new AccountTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Removed after use so the handled result is not delivered again and a later
            // startLoader with the same id gets a new task.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            // On failure the user stays on this step with the fields intact and can submit again.
            if (!data.isValid()) {
                ToastUtils.show(getActivity(), data.getUserMessage());
                return;
            }
            switch (loader.getId()) {
                case 3868: {
                    // Registered: log in with the same number and password.
                    Bundle args = new Bundle();
                    args.putString("extra.account.phonenum", mPhoneNumber);
                    args.putString("extra.account.passwd",
                            mPasswordEditText1.getText().toString().trim());
                    // This login sends the password with an empty code, the reverse of the
                    // SMS-code screen, which sends the code with an empty password.
                    args.putString("extra.account.mcode", "");
                    startLoader(3858, args);
                    break;
                }
                case 3858:
                    LoginPhonenumberActivity.startMainActivity(getActivity());
                    break;
                case 3862: {
                    // The stored account is updated only when one exists; the success toast and
                    // the navigation happen either way.
                    Account account = AccountSettings.getAccount(getActivity());
                    if (account != null) {
                        account.setPhoneNumber(mPhoneNumber);
                        AccountSettings.saveAccount(getActivity(), account);
                    }
                    ToastUtils.show(getActivity(), R.string.account_link_phonenumber_success);
                    // Back to the account screen, dropping the register steps above it.
                    Intent intent = new Intent(getActivity(), AccountDetailsActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an account screen already in the task has the
                    // activities above it finished and receives this intent itself instead of
                    // being created again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Also finishes this host, which matters when no account screen was on the
                    // stack to clear down to.
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };
}
