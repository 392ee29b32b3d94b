// Stand-in for the Cynonex VoIP SDK's manager (not served): starts and holds the one SIP core.
package com.cynonex.voip;

import android.content.Context;

import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.voip.core.CynonexVoipCoreFactory;
import com.cynonex.voip.mediastream.Log;

/**
 * Owns the running {@link CynonexVoipCore}. {@link #createAndStart(Context)} starts it and
 * registers the accounts saved through {@link VoipPreferences}; {@link #destroy()} stops it.
 */
public final class CynonexVoipManager {
    private static CynonexVoipManager instance;

    private final Context context;
    private final CynonexVoipCore core;

    private CynonexVoipManager(Context context) {
        this.context = context.getApplicationContext();
        this.core = CynonexVoipCoreFactory.instance().createCynonexVoipCore(this.context);
    }

    /** Starts the manager once; later calls return the running one. */
    public static CynonexVoipManager createAndStart(Context context) {
        synchronized (CynonexVoipManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new CynonexVoipManager(context);
        }
        VoipPreferences.getInstance().registerSavedAccounts(instance.core);
        return instance;
    }

    /** Stops the core; calls are dropped and no callback follows. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.core.destroy();
            instance = null;
        }
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /** The running manager; throws when none was started. */
    public static synchronized CynonexVoipManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CynonexVoipManager not started: call createAndStart(Context)");
        }
        return instance;
    }

    public static synchronized CynonexVoipCore getEVCoreIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.core;
    }

    Context getContext() {
        return context;
    }

    /** Answers a ringing call; false when it no longer rings. */
    public boolean acceptCallWithParams(CynonexVoipCall call, CynonexVoipCallParams params) {
        return core.acceptCallWithParams(call, params);
    }

    /** Adds video to the current call (kept only where the remote sends video). */
    public boolean addVideo() {
        CynonexVoipCall call = core.getCurrentCall();
        if (call == null) {
            return false;
        }
        CynonexVoipCallParams params = call.getCurrentParamsCopy();
        params.setVideoEnabled(true);
        return core.updateCall(call, params) == 0;
    }

    /**
     * Calls {@code to} (a user such as "T100" at {@code domain}, or a full SIP address), with
     * video when asked and enabled in {@link VoipSettings}; with {@code lowBandwidthIfNeeded} the
     * call asks for low bandwidth on a slow connection. Returns null for an address that does not
     * parse; otherwise listeners see the call from OutgoingInit on.
     */
    public CynonexVoipCall newOutgoingCall(String to, String domain, boolean video, boolean lowBandwidthIfNeeded) {
        String uri = to == null ? "" : to.trim();
        if (uri.indexOf('@') < 0) {
            uri = "sip:" + uri + "@" + domain;
        }
        CynonexVoipAddress address;
        try {
            address = CynonexVoipCoreFactory.instance().createCynonexVoipAddress(uri);
        } catch (CynonexVoipCoreException e) {
            Log.e("newOutgoingCall: ", e.getMessage());
            return null;
        }
        CynonexVoipCallParams params = core.createDefaultCallParameters();
        params.setVideoEnabled(video && VoipSettings.getInstance().isVideoEnabled());
        params.enableLowBandwidth(lowBandwidthIfNeeded && !VoipUtils.isHighBandwidthConnection(context));
        return core.invite(address, params);
    }
}
