package com.cynonex.weiju.voip;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynonex.voip.VoipPreferences;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.ui.call.SipUtils;
import com.cynonex.weiju.utils.Logger2;

/**
 * The resident's SIP account on the VoIP core: register replaces the saved accounts with the
 * apartment's one (the core registers it, and again each time it starts); unregister removes
 * them.
 */
public class VoipManager {

    private static final String TAG = VoipManager.class.getSimpleName();
    /** Port the registrar listens on without a proxy. */
    private static final int SIP_PORT = 5060;

    private static VoipManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VoipManager getInstance() {
        if (instance == null) {
            instance = new VoipManager();
        }
        return instance;
    }

    /**
     * Registers user (password) at the SIP server host; sipId is the account's display name, and
     * a port other than 5060 is reached as a proxy.
     */
    public void register(String host, String sipId, int port, String user, String password) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user)) {
            return;
        }
        CynonexVoipCore core = CallManager.getInstance().startCore(WeijuApplication.getInstance());
        SipUtils.getInstance().deleteAllAccount();
        VoipPreferences.getInstance().clearProxy(host);
        final VoipPreferences.AccountBuilder builder = new VoipPreferences.AccountBuilder(core).setUsername(user)
                .setDomain(host).setPassword(password).setDisplayName(sipId).setExpires("60");
        if (port > 0 && port != SIP_PORT) {
            builder.setProxy(host + ":" + port);
        }
        // Saved after the listeners have heard that the old accounts were unregistered:
        // VoipCoreListener then drops their credentials, which for the same user would be the new.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    builder.saveNewAccount();
                } catch (CynonexVoipCoreException e) {
                    Logger2.error(TAG, "account not saved: " + e.getMessage());
                }
            }
        });
    }

    public void unregister() {
        SipUtils.getInstance().deleteAllAccount();
    }
}
