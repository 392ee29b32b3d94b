package com.cynonex.weiju.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.account.LoginPhonenumberActivity;
import com.cynonex.weiju.ui.account.RegisterActivity;
import com.cynonex.weiju.ui.account.RegisterPhonenumberFragment;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.voip.CallManager;

public class EntranceActivity extends WeijuActivityBase implements View.OnClickListener {

    /**
     * 启动登陆界面
     */
    public static final String ACTION_START_LOGIN_ACTIVITY =
            "com.cynonex.weiju.EntranceActivity.start.LoginActivity";

    private long mExitTime = 0;
    private Button mRegisterButton;
    private Button mLoginButton;
    private TextView mCopyRightTextView;

    private PackageInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The launching intent's extras are passed on to the login screen as they are, and null
        // extras are allowed.
        if (ACTION_START_LOGIN_ACTIVITY.equals(getIntent().getAction())) {
            startLoginActivity(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the presence of the key matters, not its value; auto-login defaults to true when
        // its own extra is missing.
        if (intent.hasExtra("com.cynonex.weiju.jump.mainactivity")) {
            boolean autoLogin =
                    intent.getBooleanExtra("com.cynonex.weiju.account.auto.login", true);
            Intent it = new Intent(this, MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity in the task, and this
            // screen then finishes.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("com.cynonex.weiju.account.auto.login", autoLogin);
            startActivity(it);
            finish();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_entrance);

        mRegisterButton = (Button) findViewById(R.id.registerButton);
        mRegisterButton.setTag(512);

        mLoginButton = (Button) findViewById(R.id.loginButton);
        mLoginButton.setTag(513);

        mCopyRightTextView = (TextView) findViewById(R.id.copyRightTextView);
        try {
            info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        mCopyRightTextView.setText(getResources().getString(R.string.welcome_copyright) + info.versionName);

        mRegisterButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);

        mRegisterButton.setVisibility(View.VISIBLE);
        mLoginButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 512:
                startRegisterActivity();
                break;

            case 513:
                // Passes an empty bundle, so the login screen still receives a nested bundle
                // entry.
                startLoginActivity(new Bundle());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // mExitTime starts at 0, so the first press always shows the hint. Pressing at t and
            // again at t+1500 ms exits; pressing again at t+2500 ms shows the hint once more and
            // restarts the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.show(
                        getApplicationContext(),
                        String.format(getString(R.string.common_exit_hint),
                                getString(R.string.app_name)));
                mExitTime = System.currentTimeMillis();
            } else {
                // Before finishing, the call manager is released and the page tracker is told the
                // app is exiting.
                CallManager.getInstance().release(this);
                PageTracker.getInstance().onAppExit(this);
                finish();
            }
            // The back key is consumed here, so the default back handling never finishes the
            // screen.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Extras go in nested as one Bundle under "com.cynonex.weiju.bundle", not merged. Null extras
     * are left out.
     */
    private void startLoginActivity(Bundle extras) {
        Intent intent = new Intent(this, LoginPhonenumberActivity.class);
        if (extras != null) {
            intent.putExtra("com.cynonex.weiju.bundle", extras);
        }
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        Bundle mBundle = new Bundle();
        // Unlike login, these extras are put flat on the intent: the fragment tag to show and
        // command 1.
        mBundle.putString("com.cynonex.weiju.fragment", RegisterPhonenumberFragment.TAG);
        mBundle.putInt("com.cynonex.weiju.cmd", 1);
        intent.putExtras(mBundle);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
}
