/*
 * A dial-pad screen: the digit, star and pound keys append characters to the address field, and
 * the delete key trims its last character. The audio and video buttons place an outgoing call to
 * that address on the configured server domain, but only when MainActivity's static registration
 * state is RegistrationOk. On creation it releases a busy VoipController and passes the display
 * rotation, in degrees, to the VoIP core. Between onResume and onPause a core listener mirrors
 * registration-state changes into the state label, so those two calls must stay paired.
 */
package com.cynonex.weiju.ui.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipController;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCore.RegistrationState;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipProxyConfig;
import com.cynonex.voip.mediastream.Log;
import com.cynonex.weiju.R;
import com.cynonex.weiju.ServerConfig;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.ui.activity.LifeCycleActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.DebugUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 *  拨号盘
 */
public class DialActivity extends LifeCycleActivity implements OnClickListener {

    public static final String TAG = DialActivity.class.getCanonicalName();

    /**
     * Holds the dialed string that the keypad edits and the call buttons read.
     */
    private AddressText         mAddress;
    /**
     * Replaced with a new instance on every onResume; onPause removes whichever instance was added
     * last, so a second resume without a pause would leave the earlier listener attached.
     */
    private CynonexVoipCoreListenerBase mListener;

    TextView mState;

    /**
     * Created with no arguments, so it binds to the Looper of the thread that builds the activity;
     * the listener posts label updates through it.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_dialpad);

        mAddress = (AddressText) findViewById(R.id.input_address);

        findViewById(R.id.main_audio_call).setOnClickListener(this);
        findViewById(R.id.main_video_call).setOnClickListener(this);
        findViewById(R.id.main_add_count).setOnClickListener(this);
        findViewById(R.id.main_setting).setOnClickListener(this);
        findViewById(R.id.main_exit).setOnClickListener(this);

        findViewById(R.id.num_0).setOnClickListener(this);
        findViewById(R.id.num_1).setOnClickListener(this);
        findViewById(R.id.num_2).setOnClickListener(this);
        findViewById(R.id.num_3).setOnClickListener(this);
        findViewById(R.id.num_4).setOnClickListener(this);
        findViewById(R.id.num_5).setOnClickListener(this);
        findViewById(R.id.num_6).setOnClickListener(this);
        findViewById(R.id.num_7).setOnClickListener(this);
        findViewById(R.id.num_8).setOnClickListener(this);
        findViewById(R.id.num_9).setOnClickListener(this);

        findViewById(R.id.num_star).setOnClickListener(this);
        findViewById(R.id.num_pound).setOnClickListener(this);

        findViewById(R.id.input_del).setOnClickListener(this);

        mState = (TextView) findViewById(R.id.main_state);

        // Without a manager this only logs, and both the controller release and the rotation
        // update are skipped.
        if (!CynonexVoipManager.isInstanciated()) {
            Log.e("No service running: avoid crash by starting the launcher", getClass().getName());

        } else {
            // The controller is released only when it is active and its count is positive; an idle
            // controller is left as it is.
            if (VoipController.getInstance().isActive() && VoipController.getInstance().getCount() > 0) {
                VoipController.getInstance().release();
            }

            // Convert the display rotation constant to degrees
            int currentDeviceRotation = getWindowManager().getDefaultDisplay().getRotation();
            // Maps Surface constants to degrees, e.g. ROTATION_90 becomes 90; the default branch
            // leaves an unexpected value unchanged.
            switch (currentDeviceRotation) {
                case Surface.ROTATION_0:
                    currentDeviceRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    currentDeviceRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    currentDeviceRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    currentDeviceRotation = 270;
                    break;
                default:
                    break;
            }

            // The core can still be null here even though the manager exists, so the rotation is
            // set only when one is returned.
            CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
            if (core != null) {
                core.setDeviceRotation(currentDeviceRotation);
            }
        }
    }

    @Override
    protected void onResume() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // The label shows RegistrationNone when the manager, the core or the default proxy config
        // is missing; otherwise it shows the proxy's current state.
        if (!CynonexVoipManager.isInstanciated() || core == null
                || core.getDefaultProxyConfig() == null) {
            mState.setText(RegistrationState.RegistrationNone.toString());
        } else {
            mState.setText(core.getDefaultProxyConfig().getState().toString());
        }

        mListener = new CynonexVoipCoreListenerBase() {
            @Override
            public void registrationState(CynonexVoipCore core, CynonexVoipProxyConfig proxyConf,
                    RegistrationState state, String message) {
                final String stateStr = state.toString();
                Log.d("register state: " + stateStr);
                // The label update is posted to mHandler instead of being made inside the
                // callback, so it runs on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mState.setText(stateStr);
                    }
                });
            }
        };

        CynonexVoipCore evvoipCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // With no core, no listener is attached; onPause makes the same null check before removing
        // it.
        if (evvoipCore != null) evvoipCore.addListener(mListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        CynonexVoipCore evvoipCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // Detaching here stops callbacks from updating this screen while it is paused.
        if (evvoipCore != null) evvoipCore.removeListener(mListener);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Fetched on every click, although only the two call branches use it.
        ServerConfig serverConfig = WeijuApplication.getInstance().getServerConfig();
        if (R.id.main_audio_call == id) {
            // The gate reads MainActivity's shared field, not the text in this screen's label;
            // when registration is not OK, a toast is shown and no call is placed.
            if (MainActivity.mRegistrationState != RegistrationState.RegistrationOk) {
                ToastUtils.show(DialActivity.this, R.string.call_incall_prompt_no_registered);
                return;
            }
            String address = mAddress.getText().toString();
            // The audio and video branches differ only in the third argument: false here, true for
            // video.
            CynonexVoipManager.getInstance().newOutgoingCall(address, serverConfig.getDomain(), false, true);

        } else if (R.id.main_video_call == id) {
            if (MainActivity.mRegistrationState != RegistrationState.RegistrationOk) {
                ToastUtils.show(DialActivity.this, R.string.call_incall_prompt_no_registered);
                return;
            }
            String address = mAddress.getText().toString();
            CynonexVoipManager.getInstance().newOutgoingCall(address, serverConfig.getDomain(), true, true);

        } else if (R.id.main_add_count == id) {
            // Opens the account settings screen, with a custom transition only when DebugUtils
            // enables animations.
            startActivity(new Intent(this, AccountSettingActivity.class));
            if (DebugUtils.isAnimEnabled()) {
                overridePendingTransition(R.anim.a1, R.anim.a2);
            }

        } else if (R.id.main_setting == id) {
            // no action
        } else if (R.id.main_exit == id) {
            finish();
        } else if (R.id.num_0 == id) {
            inputNum("0");
        } else if (R.id.num_1 == id) {
            inputNum("1");
        } else if (R.id.num_2 == id) {
            inputNum("2");
        } else if (R.id.num_3 == id) {
            inputNum("3");
        } else if (R.id.num_4 == id) {
            inputNum("4");
        } else if (R.id.num_5 == id) {
            inputNum("5");
        } else if (R.id.num_6 == id) {
            inputNum("6");
        } else if (R.id.num_7 == id) {
            inputNum("7");
        } else if (R.id.num_8 == id) {
            inputNum("8");
        } else if (R.id.num_9 == id) {
            inputNum("9");
        } else if (R.id.num_star == id) {
            inputNum("*");
        } else if (R.id.num_pound == id) {
            inputNum("#");
        } else if (R.id.input_del == id) {
            delNum();
        }
    }

    /**
     * Rebuilds the whole text each time, e.g. "12" with "3" becomes "123".
     */
    private void inputNum(String num) {
        mAddress.setText(mAddress.getText().toString() + num);
    }

    private void delNum() {
        String num = mAddress.getText().toString();
        // Empty input is left alone; otherwise one character is removed, e.g. "123" becomes "12".
        if (num.length() > 0) {
            num = num.substring(0, num.length()-1);
            mAddress.setText(num);
        }
    }

}
