/*
 * Drives the second registration step: on activity creation it requests a verification code for
 * the phone number passed in the fragment arguments and, at the same time, asks whether that
 * number is already registered. Both requests run as AccountTask loaders on the activity's
 * LoaderManager and report to one callback object, which picks the branch by loader id. A
 * successful code request stores the returned key in mMCode and starts a 60 second countdown that
 * keeps the resend button disabled. Typing enables Next once the entry has the configured length,
 * and Next compares the entry with mMCode before opening the password page.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.ViewUtils;

public class RegisterVerificationFragment extends Fragment implements
        View.OnClickListener {
    // 标识id
    public static final String TAG = RegisterVerificationFragment.class
            .getCanonicalName();
    // 手机号长度
    private int PHONE_NUMBER_LENGTH;
    // 验证码长度
    private int MCODE_LENGTH;

    // 提示语TextView
    private TextView mTipTextView;
    // 手机号TextView
    private TextView mPhoneTextView;
    // 验证码EditText
    EditText mVerificationEditText;
    // 验证码Button
    Button mVerificationButton;
    // 下一步Button
    private Button mNextButton;

    /**
     * Stays empty when the arguments lack the phone key, and the empty string is then sent in both
     * requests.
     */
    String mPhoneNumber = "";
    private Bundle mBundle;
    /**
     * Key returned by the last successful code request; it is overwritten on every resend, so only
     * the newest code passes isValidMCode.
     */
    String mMCode = "";

    /**
     * Shared by the timer and refreshVerificationButton: the resend button is enabled only while
     * this is true.
     */
    boolean mCountDownFinished = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if (mBundle != null) {
            mPhoneNumber = mBundle.getString("com.cynonex.weiju.phonenumber");
        }
        PHONE_NUMBER_LENGTH = getResources().getInteger(
                R.integer.phone_number_length);
        MCODE_LENGTH = getResources().getInteger(R.integer.mcode_length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verification_register, null);
        mTipTextView = (TextView) view.findViewById(R.id.tipTextView);
        mPhoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
        mVerificationEditText = (EditText) view
                .findViewById(R.id.verificationEditText);
        mVerificationButton = (Button) view
                .findViewById(R.id.verificationButton);
        mNextButton = (Button) view.findViewById(R.id.nextButton);

        ViewUtils.setTipText(getActivity(), R.string.account_register_verification_content, 
                R.string.account_register_verification_tip, mTipTextView);
        mPhoneTextView.setText(mPhoneNumber);

        mVerificationEditText.addTextChangedListener(mVerificationWatcher);
        // Both buttons start disabled. The resend button is enabled by the timer's onFinish or by
        // a failed code request, and Next by the text watcher.
        mVerificationButton.setEnabled(false);
        mNextButton.setEnabled(false);
        // onClick switches on these Integer tags, so any other view routed to onClick must also
        // carry an Integer tag or the cast fails.
        mVerificationButton.setTag(281);
        mNextButton.setTag(280);
        mVerificationButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two loaders have different ids, so they run side by side and may finish in either
        // order.
        getVerificationCode();
        isRegByPhoneNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.getInstance().trackResume();
    }
    
    @Override
    public void onPause() {
        PageTracker.getInstance().trackPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks that would otherwise keep calling getResources() and touching views
        // after the fragment is gone.
        mVerificationCountDownTimer.cancel();
    }

    /**
     * LoaderCallbacks
     */
    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new AccountTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader,
                ServiceException data) {
            // Destroying the finished loader lets the next getVerificationCode or
            // isRegByPhoneNumber call build a new AccountTask with fresh arguments.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            AccountTask task = (AccountTask) loader;
            switch (loader.getId()) {
            case 3864:
                LoaderUtils.hideLoading();
                if (data.isValid()) {
                    mMCode = task.key;
                    if (AppConfig.isOfflineMode()) {
                        // Filling the field fires mVerificationWatcher, so Next is enabled at once
                        // when the key has MCODE_LENGTH characters.
                        mVerificationEditText.setText(task.key);
                    }
                    mVerificationCountDownTimer.start();
                } else {
                    // mCountDownFinished is still true when no countdown is running, so this
                    // re-enables the resend button for a retry.
                    refreshVerificationButton();
                    ToastUtils.show(getActivity(),
                            data.getUserMessage());
                }
                break;
            case 3859:
                // A registered number is offered the log-in by verification code.
                if (data.isValid() && task.finished) {
                    gotoVerificationLoginConfirm();
                }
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
     * 验证码倒计时
     */
    CountDownTimer mVerificationCountDownTimer = new CountDownTimer(60000,
            1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown by integer division, for example 45300 ms left gives 45.
            String text = String.format(
                    getResources().getString(R.string.common_mcode_countdown),
                    millisUntilFinished / 1000);
            mVerificationButton.setText(text);
            // Set on every tick so the resend button stays disabled until onFinish sets it back to
            // true.
            mCountDownFinished = false;
            refreshVerificationButton();
        }

        @Override
        public void onFinish() {
            mVerificationButton
                    .setText(R.string.account_register_verification);
            mCountDownFinished = true;
            refreshVerificationButton();
        }
    };

    /**
     * 验证码TextWatcher
     */
    private TextWatcher mVerificationWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            refreshNextButton(mVerificationEditText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    private DialogCallback mGotoVerificationLoginCallback = new DialogCallback() {

        @Override
        public void callback(View widget, int which, Object result) {
            // Only which equal to 265 opens the log-in screen. Any other value dismisses with no
            // action.
            if (which == 265) {
                Intent intent = new Intent(getActivity(),
                        LoginVerificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("com.cynonex.weiju.phonenumber",
                        mPhoneNumber);
                intent.putExtra("com.cynonex.weiju.bundle", bundle);
                startActivity(intent);
                if (AppConfig.isTransitionEnabled()) {
                    getActivity()
                            .overridePendingTransition(R.anim.a1, R.anim.a2);
                }
            }
        }
    };
    private void gotoVerificationLoginConfirm() {
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(
                getActivity(),
                getString(R.string.account_register_goto_verification_login),
                "login_verification");
        dialog.setCallback(mGotoVerificationLoginCallback);
        dialog.show();
    }

    /**
     * 设置验证码按钮状态
     */
    final void refreshVerificationButton() {
        mVerificationButton.setEnabled(mCountDownFinished);
    }

    /**
     * 设置下一步按钮状态
     * 
     * @param mCode
     */
    final void refreshNextButton(CharSequence mCode) {
        // Only an exact length match enables Next. Longer or shorter input disables it, and the
        // code itself is checked later in onClick.
        if (mCode.length() == MCODE_LENGTH) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }

    /**
     * 查询手机号是否已注册
     */
    private void isRegByPhoneNumber() {
        Bundle bundle = new Bundle();
        bundle.putString("extra.account.phonenum", mPhoneNumber);
        // initLoader would reuse a live loader with the same id and ignore the new bundle, so the
        // old one is destroyed first.
        getActivity().getLoaderManager().destroyLoader(3859);
        getActivity().getLoaderManager().initLoader(3859, bundle,
                mAccountLoaderCallbacks);
    }
    
    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        Bundle bundle = new Bundle();
        bundle.putString("extra.account.phonenum", mPhoneNumber);
        getActivity().getLoaderManager().destroyLoader(
                3864);
        getActivity().getLoaderManager().initLoader(
                3864, bundle, mAccountLoaderCallbacks);
    }
    /**
     * 跳转到注册密码页面
     */
    private void startPasswordActivity() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        // Reuses the fragment's argument bundle when there is one, so any extras already in it are
        // passed on along with the three added keys.
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("com.cynonex.weiju.fragment", RegisterPasswordFragment.TAG);
        mBundle.putString("com.cynonex.weiju.phonenumber", mPhoneNumber);
        mBundle.putString("com.cynonex.weiju.mcode", mMCode);
        intent.putExtras(mBundle);

        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private boolean isValidMCode(String mCode) {
        // Plain string equality with the stored key. Whitespace is trimmed by the caller, but
        // letter case is not changed.
        return mMCode.equals(mCode);
    }

    @Override
    public void onClick(View v) {
        switch((Integer)v.getTag()) {
        case 280:
            if (isValidMCode(mVerificationEditText.getText().toString().trim())) {
                startPasswordActivity();
            } else {
                ToastUtils.show(getActivity(), 
                        R.string.common_mcode_error);
            }
            break;
        case 281:
            // Sends a new request without disabling the button first; the button is disabled only
            // once the countdown starts after a valid reply.
            getVerificationCode();
            break;

        default:
            break;
        }
    }
}
