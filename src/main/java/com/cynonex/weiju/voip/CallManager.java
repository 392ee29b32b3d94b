package com.cynonex.weiju.voip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipUtils;
import com.cynonex.voip.core.CallDirection;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCore.RegistrationState;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipProxyConfig;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.push.PushActions;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;
import com.cynonex.weiju.voip.ui.MonitorFullScreenActivity;

import org.json.JSONObject;

/**
 * The app's side of the VoIP core: starts the core for the screens that need it (adding the
 * VoipCoreListener once per core) and releases it, tells a waiting screen when the core is ready,
 * keeps the door-call push that announced a call, dials door stations and opens the call screens.
 */
public class CallManager {

    /** Told once the core has registered (succ) or cannot (no account, or registration failed). */
    public interface IncomingCallListener {
        void onCoreReady(boolean succ);
    }

    private static final String TAG = CallManager.class.getSimpleName();

    private static CallManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The core the listeners below were added to; another core gets them again. */
    private CynonexVoipCore listenedCore;
    private IncomingCallListener incomingCallListener;
    private CynonexVoipCall currentCall;
    /** Remote session id (the push's time, seconds) and picture URL of the last door-call push. */
    private long sessionId = -1;
    private String pictureUrl;

    private final CynonexVoipCoreListenerBase readyListener = new CynonexVoipCoreListenerBase() {
        @Override
        public void registrationState(CynonexVoipCore core, CynonexVoipProxyConfig cfg, RegistrationState state,
                String message) {
            if (state == RegistrationState.RegistrationOk || state == RegistrationState.RegistrationFailed) {
                notifyCoreReady(state == RegistrationState.RegistrationOk);
            }
        }
    };

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Starts the core (its saved account registers again) and, with a listener, tells it when the
     * core is ready.
     */
    public void init(Activity activity, IncomingCallListener listener) {
        CynonexVoipCore core = startCore(activity);
        if (listener != null) {
            incomingCallListener = listener;
            RegistrationState state = getRegistrationState();
            if (core.getDefaultProxyConfig() == null || state == RegistrationState.RegistrationOk
                    || state == RegistrationState.RegistrationFailed) {
                notifyCoreReady(state == RegistrationState.RegistrationOk);
            }
        }
    }

    /**
     * As {@link #init}, for a call screen opened before the core runs (a door-call push). The core
     * starts once the screen is up, so that the screen's own check on resume finds no core rather
     * than a core that has not yet received the call.
     */
    public void attach(final Activity activity, final IncomingCallListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                init(activity, listener);
            }
        });
    }

    /** Stops the core: its calls are dropped. Callers keep it while a call screen needs it. */
    public void release(Activity activity) {
        Logger2.info(TAG, "release by " + (activity == null ? null : activity.getClass().getSimpleName()));
        incomingCallListener = null;
        currentCall = null;
        listenedCore = null;
        CynonexVoipManager.destroy();
    }

    /** On logout: hangs up and unregisters the account. */
    public void stop() {
        hangUp();
        VoipManager.getInstance().unregister();
        currentCall = null;
        sessionId = -1;
        pictureUrl = null;
    }

    public void hangUp() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.terminateAllCalls();
        }
    }

    /** Starts the core once and adds the app's listeners to it; returns the running core. */
    CynonexVoipCore startCore(Context context) {
        CynonexVoipManager.createAndStart(context != null ? context : WeijuApplication.getInstance());
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != listenedCore) {
            listenedCore = core;
            core.addListener(new VoipCoreListener());
            core.addListener(readyListener);
        }
        return core;
    }

    private void notifyCoreReady(final boolean succ) {
        final IncomingCallListener listener = incomingCallListener;
        incomingCallListener = null;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCoreReady(succ);
                }
            });
        }
    }

    /** Opens the incoming call screen (it finds the ringing call itself); context may be null. */
    public void showIncomingCall(Context context, CynonexVoipCall call) {
        if (call != null) {
            currentCall = call;
        }
        startScreen(context, IncomingCallActivity.class, null);
    }

    /** Brings back the screen of the running call: the monitor for an outgoing one. */
    public void showInCall() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call != null && call.getDirection() == CallDirection.Outgoing) {
            enterMonitorActivity();
        } else if (call != null) {
            enterInCallActivity();
        }
    }

    public void setCurrentCall(CynonexVoipCall call) {
        currentCall = call;
    }

    /** A further call has come in: the other calls (e.g. a monitoring) end to make room for it. */
    public void handleExtraCall(CynonexVoipCall call) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core == null) {
            return;
        }
        for (CynonexVoipCall other : VoipUtils.getCalls(core)) {
            if (!other.equals(call)) {
                core.terminateCall(other);
            }
        }
    }

    /** Opens the monitor screen for the answered outgoing call; false when it cannot be shown. */
    public boolean enterMonitorActivity() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core == null || core.getCurrentCall() == null) {
            return false;
        }
        return startScreen(null, MonitorFullScreenActivity.class, null);
    }

    public void enterInCallActivity() {
        startScreen(null, InCallActivity.class, null);
    }

    private boolean startScreen(Context context, Class<?> screen, Bundle incoming) {
        Context from = context != null ? context : WeijuApplication.getInstance();
        Intent intent = new Intent(from, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (incoming != null) {
            intent.putExtra("extra.incoming.bundle", incoming);
        }
        try {
            from.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "cannot open " + screen.getSimpleName());
            return false;
        }
    }

    /** The registration state of the default account; RegistrationNone without core or account. */
    public RegistrationState getRegistrationState() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipProxyConfig cfg = core == null ? null : core.getDefaultProxyConfig();
        return cfg == null ? RegistrationState.RegistrationNone : cfg.getState();
    }

    /** The words the settings screen shows for a registration state. */
    public CharSequence getStatusText(RegistrationState state) {
        int resId;
        if (state == RegistrationState.RegistrationOk) {
            resId = R.string.voip_registration_ok;
        } else if (state == RegistrationState.RegistrationProgress) {
            resId = R.string.voip_registration_progress;
        } else if (state == RegistrationState.RegistrationFailed) {
            resId = R.string.voip_registration_failed;
        } else if (state == RegistrationState.RegistrationCleared) {
            resId = R.string.voip_registration_cleared;
        } else {
            resId = R.string.voip_registration_none;
        }
        return WeijuApplication.getInstance().getString(resId);
    }

    /**
     * Calls a door station (its SIP number; name is shown on the monitor screen) to watch its
     * camera; false without a registered account or a number.
     */
    public boolean dial(String number, String name) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipProxyConfig cfg = core == null ? null : core.getDefaultProxyConfig();
        if (cfg == null || cfg.getState() != RegistrationState.RegistrationOk || TextUtils.isEmpty(number)) {
            return false;
        }
        String to = TextUtils.isEmpty(name) ? number
                : "\"" + name + "\" <sip:" + number + "@" + cfg.getDomain() + ">";
        CynonexVoipCall call = CynonexVoipManager.getInstance().newOutgoingCall(to, cfg.getDomain(), true, true);
        if (call != null) {
            currentCall = call;
        }
        return call != null;
    }

    /**
     * A door-call push (evtt 11): keeps its time as the session id and its picture URL. A call
     * that already rings gets its picture and title; without a running core the incoming call
     * screen opens with them and waits for the call. A running core opens the screen itself when
     * the call comes, and the screen takes the picture of the push with the call's session id.
     */
    public void handleCallPush(JSONObject json) {
        sessionId = json.optLong(PushActions.KEY_TIMESTAMP, -1);
        pictureUrl = json.optString(PushActions.KEY_URL, null);
        String title = json.optString(PushActions.KEY_TITLE, null);
        if (IncomingCallActivity.hasInstance()) {
            IncomingCallActivity.getInstance().setIncomingInfo(title, pictureUrl);
        } else if (CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra.incoming.picurl", pictureUrl);
            bundle.putString("extra.incoming.title", title);
            startScreen(null, IncomingCallActivity.class, bundle);
        }
    }

    /** Whether the incoming call last shown (setCurrentCall) still rings in the running core. */
    public boolean isIncomingPending() {
        return currentCall != null && currentCall.getState() == CynonexVoipCall.State.IncomingReceived
                && VoipUtils.getCalls(CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull()).contains(currentCall);
    }

    public long getSessionId() {
        return sessionId;
    }

    /** The picture URL of the last door-call push. */
    public String getPictureUrl() {
        return pictureUrl;
    }
}
