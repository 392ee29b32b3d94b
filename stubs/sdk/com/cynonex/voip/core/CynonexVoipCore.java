// Stand-in for the Cynonex VoIP SDK's SIP core (not served). It keeps
// accounts, registrations, calls, call logs and messages, and talks to a simulated SIP server and
// door station (DoorStation). Listener callbacks are posted to the main looper, in order.
package com.cynonex.voip.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP core: made by {@link CynonexVoipCoreFactory#createCynonexVoipCore(Context)} (the
 * manager does it), stopped by {@link #destroy()}.
 */
public class CynonexVoipCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    static final int SIP_PORT = 5060;
    /** Round trip of a REGISTER to the registrar. */
    static final long REGISTRAR_MS = 100;

    final Handler handler = new Handler(Looper.getMainLooper());
    final DoorStation station = new DoorStation(this);
    private final Context context;
    private final List<CynonexVoipCoreListenerBase> listeners = new CopyOnWriteArrayList<CynonexVoipCoreListenerBase>();
    private final List<CynonexVoipCall> calls = new ArrayList<CynonexVoipCall>();
    private final List<CynonexVoipCallLog> logs = new ArrayList<CynonexVoipCallLog>();
    private final List<CynonexVoipProxyConfig> proxies = new ArrayList<CynonexVoipProxyConfig>();
    private final List<CynonexVoipAuthInfo> auths = new ArrayList<CynonexVoipAuthInfo>();
    private final Map<String, CynonexVoipChatRoom> rooms = new HashMap<String, CynonexVoipChatRoom>();
    private CynonexVoipProxyConfig defaultProxy;
    private boolean destroyed;
    private boolean speaker;
    private boolean micMuted;
    private int rotation;
    private int videoDevice;
    private Object videoWindow;
    private Object previewWindow;

    CynonexVoipCore(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    // ---- listeners and delivery ----

    public void addListener(CynonexVoipCoreListenerBase listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CynonexVoipCoreListenerBase listener) {
        listeners.remove(listener);
    }

    /** Runs r on the main looper after delay ms; token groups what one removal cancels. */
    void later(Object token, long delay, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }

    private void deliver(Runnable r) {
        later(this, 0, r);
    }

    private void setRegState(final CynonexVoipProxyConfig cfg, final RegistrationState state, final String message) {
        cfg.state = state;
        deliver(new Runnable() {
            @Override
            public void run() {
                for (CynonexVoipCoreListenerBase l : listeners) {
                    l.registrationState(CynonexVoipCore.this, cfg, state, message);
                }
            }
        });
    }

    synchronized void setCallState(final CynonexVoipCall call, final CynonexVoipCall.State state, final String message) {
        call.state = state;
        deliver(new Runnable() {
            @Override
            public void run() {
                for (CynonexVoipCoreListenerBase l : listeners) {
                    l.callState(CynonexVoipCore.this, call, state, message);
                }
            }
        });
    }

    // ---- accounts and registration ----

    /** Adds credentials, replacing those of the same user and domain. */
    public synchronized void addAuthInfo(CynonexVoipAuthInfo info) {
        auths.remove(findAuthInfo(info.username, info.realm, info.domain));
        auths.add(info);
    }

    /** Credentials of a user (plain or as {@code sip:user@domain}); a null realm or domain matches any. */
    public synchronized CynonexVoipAuthInfo findAuthInfo(String username, String realm, String domain) {
        String user = username;
        if (user != null && user.indexOf('@') >= 0) {
            CynonexVoipAddress a = CynonexVoipAddress.parse(user);
            user = a == null ? user : a.getUserName();
        }
        for (CynonexVoipAuthInfo a : auths) {
            if (same(a.username, user) && (realm == null || a.realm == null || realm.equals(a.realm))
                    && (domain == null || a.domain == null || domain.equals(a.domain))) {
                return a;
            }
        }
        return null;
    }

    public synchronized void removeAuthInfo(CynonexVoipAuthInfo info) {
        auths.remove(info);
    }

    /** Adds an identity, makes it the default one and registers it. */
    public synchronized void addProxyConfig(CynonexVoipProxyConfig cfg) {
        proxies.add(cfg);
        defaultProxy = cfg;
        register(cfg);
    }

    /** Removes an identity; a registered one is unregistered (RegistrationCleared). */
    public synchronized void removeProxyConfig(CynonexVoipProxyConfig cfg) {
        if (!proxies.remove(cfg)) {
            return;
        }
        if (defaultProxy == cfg) {
            defaultProxy = proxies.isEmpty() ? null : proxies.get(proxies.size() - 1);
        }
        if (cfg.state == RegistrationState.RegistrationOk) {
            setRegState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        } else {
            cfg.state = RegistrationState.RegistrationNone;
        }
    }

    public synchronized CynonexVoipProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new CynonexVoipProxyConfig[0]);
    }

    public synchronized CynonexVoipProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    public synchronized void refreshRegisters() {
        for (CynonexVoipProxyConfig cfg : proxies) {
            register(cfg);
        }
    }

    private void register(final CynonexVoipProxyConfig cfg) {
        if (destroyed) {
            return;
        }
        setRegState(cfg, RegistrationState.RegistrationProgress, "Refresh registration");
        later(this, REGISTRAR_MS, new Runnable() {
            @Override
            public void run() {
                registrarAnswer(cfg);
            }
        });
    }

    /** The registrar's answer: it needs a user, a host and the user's password. */
    private synchronized void registrarAnswer(CynonexVoipProxyConfig cfg) {
        if (!proxies.contains(cfg)) {
            return;
        }
        String user = cfg.getUserName();
        String domain = cfg.getDomain();
        CynonexVoipAuthInfo auth = findAuthInfo(user, null, domain);
        if (!isNetworkReachable()) {
            setRegState(cfg, RegistrationState.RegistrationFailed, "Network unreachable");
        } else if (empty(user) || empty(domain)) {
            setRegState(cfg, RegistrationState.RegistrationFailed, "Not Found");
        } else if (auth == null || empty(auth.password)) {
            setRegState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
        } else {
            cfg.realm = domain;
            setRegState(cfg, RegistrationState.RegistrationOk, "Registration successful");
        }
    }

    synchronized boolean isRegistered() {
        return defaultProxy != null && defaultProxy.state == RegistrationState.RegistrationOk;
    }

    /** The default identity as an address, or an anonymous one. */
    synchronized CynonexVoipAddress localAddress() {
        return defaultProxy != null ? defaultProxy.identity
                : new CynonexVoipAddress(null, "anonymous", "anonymous.invalid", 0);
    }

    // ---- calls ----

    /** Calls the address; listeners see OutgoingInit at once, then what the remote answers. */
    public synchronized CynonexVoipCall invite(CynonexVoipAddress to, CynonexVoipCallParams params) {
        if (destroyed || to == null) {
            return null;
        }
        CynonexVoipCall call = new CynonexVoipCall(this, CallDirection.Outgoing, localAddress(), to,
                params.copy(), null, 0);
        calls.add(call);
        setCallState(call, CynonexVoipCall.State.OutgoingInit, "Starting outgoing call");
        station.onInvite(call);
        return call;
    }

    /** Adds a call the remote placed, as IncomingReceived. */
    synchronized void incoming(CynonexVoipCall call) {
        calls.add(call);
        setCallState(call, CynonexVoipCall.State.IncomingReceived, "Incoming call");
    }

    /** Answers a ringing incoming call; video only where both sides offer it. */
    public synchronized boolean acceptCallWithParams(CynonexVoipCall call, CynonexVoipCallParams params) {
        if (call == null || !calls.contains(call) || call.state != CynonexVoipCall.State.IncomingReceived) {
            return false;
        }
        call.currentParams = negotiate(call, params);
        connect(call);
        return true;
    }

    /** Re-negotiates a connected call's media (e.g. adds or removes video); 0 on success. */
    public synchronized int updateCall(CynonexVoipCall call, CynonexVoipCallParams params) {
        if (call == null || !calls.contains(call) || call.connectedAt < 0) {
            return -1;
        }
        call.currentParams = negotiate(call, params == null ? call.currentParams : params);
        setCallState(call, CynonexVoipCall.State.StreamsRunning, "Call updated");
        return 0;
    }

    private CynonexVoipCallParams negotiate(CynonexVoipCall call, CynonexVoipCallParams wanted) {
        CynonexVoipCallParams p = wanted.copy();
        p.setVideoEnabled(p.getVideoEnabled() && call.remoteParams != null && call.remoteParams.getVideoEnabled());
        return p;
    }

    /** Both sides agreed: Connected, then StreamsRunning. */
    synchronized void connect(CynonexVoipCall call) {
        handler.removeCallbacksAndMessages(call);
        call.connectedAt = SystemClock.elapsedRealtime();
        call.log.status = CynonexVoipCallLog.CallStatus.Success;
        setCallState(call, CynonexVoipCall.State.Connected, "Connected");
        call.streamsAt = SystemClock.elapsedRealtime();
        setCallState(call, CynonexVoipCall.State.StreamsRunning, "Streams running");
        station.onConnected(call);
    }

    /**
     * Ends a live call: it leaves the call list, its log entry is closed, and listeners see CallEnd
     * (Error for a call that failed before it was answered), then CallReleased.
     */
    synchronized void end(CynonexVoipCall call, ErrorInfo info, CynonexVoipCallLog.CallStatus status, boolean error) {
        if (!calls.remove(call)) {
            return;
        }
        handler.removeCallbacksAndMessages(call);
        call.errorInfo = info;
        call.log.finish(status, call.streamsAt, call.connectedAt, call.currentParams.getVideoEnabled());
        logs.add(call.log);
        setCallState(call, error ? CynonexVoipCall.State.Error : CynonexVoipCall.State.CallEnd, info.getDetails());
        setCallState(call, CynonexVoipCall.State.CallReleased, "Call released");
    }

    /** Hangs up, declines (ringing incoming) or cancels (unanswered outgoing) a call. */
    public synchronized void terminateCall(CynonexVoipCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.connectedAt >= 0) {
            end(call, new ErrorInfo(Reason.None, 200, "Call terminated"), CynonexVoipCallLog.CallStatus.Success, false);
        } else if (call.direction == CallDirection.Incoming) {
            end(call, new ErrorInfo(Reason.Declined, 603, "Declined"), CynonexVoipCallLog.CallStatus.Declined, false);
        } else {
            end(call, new ErrorInfo(Reason.None, 487, "Request Terminated"), CynonexVoipCallLog.CallStatus.Aborted, false);
        }
    }

    public synchronized void terminateAllCalls() {
        for (CynonexVoipCall call : getCalls()) {
            terminateCall(call);
        }
    }

    public synchronized CynonexVoipCall[] getCalls() {
        return calls.toArray(new CynonexVoipCall[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    /** The newest answered call, else the newest call, else null. */
    public synchronized CynonexVoipCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).connectedAt >= 0) {
                return calls.get(i);
            }
        }
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    synchronized boolean isLive(CynonexVoipCall call) {
        return calls.contains(call);
    }

    public CynonexVoipCallParams createDefaultCallParameters() {
        return new CynonexVoipCallParams(false, false);
    }

    /** This stand-in holds no conferences. */
    public boolean isInConference() {
        return false;
    }

    // ---- call logs ----

    /** Entries of ended calls, oldest first. */
    public synchronized CynonexVoipCallLog[] getCallLogs() {
        return logs.toArray(new CynonexVoipCallLog[0]);
    }

    public synchronized void clearCallLogs() {
        logs.clear();
    }

    // ---- messages ----

    /** The conversation with a SIP URI; null when the URI does not parse. */
    public synchronized CynonexVoipChatRoom getOrCreateChatRoom(String sipUri) {
        CynonexVoipAddress peer = CynonexVoipAddress.parse(sipUri);
        if (peer == null) {
            return null;
        }
        CynonexVoipChatRoom room = rooms.get(peer.asStringUriOnly());
        if (room == null) {
            room = new CynonexVoipChatRoom(this, peer);
            rooms.put(peer.asStringUriOnly(), room);
        }
        return room;
    }

    synchronized void sendChat(CynonexVoipChatRoom room, final CynonexVoipChatMessage msg,
            final CynonexVoipChatMessage.StateListener listener) {
        boolean ok = !destroyed && isRegistered() && isNetworkReachable();
        chatState(msg, listener, CynonexVoipChatMessage.State.InProgress);
        chatState(msg, listener, ok ? CynonexVoipChatMessage.State.Delivered : CynonexVoipChatMessage.State.NotDelivered);
        if (ok) {
            station.onChat(room.peer, msg.getText());
        }
    }

    private void chatState(final CynonexVoipChatMessage msg, final CynonexVoipChatMessage.StateListener listener,
            final CynonexVoipChatMessage.State state) {
        if (listener != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onCynonexVoipChatMessageStateChanged(msg, state);
                }
            });
        }
    }

    /** A chat message from the remote reaches the listeners. */
    synchronized void receiveChat(CynonexVoipAddress from, String text) {
        if (destroyed) {
            return;
        }
        final CynonexVoipChatRoom room = getOrCreateChatRoom(from.asStringUriOnly());
        final CynonexVoipChatMessage msg = new CynonexVoipChatMessage(text);
        deliver(new Runnable() {
            @Override
            public void run() {
                for (CynonexVoipCoreListenerBase l : listeners) {
                    l.messageReceived(CynonexVoipCore.this, room, msg);
                }
            }
        });
    }

    public CynonexVoipInfoMessage createInfoMessage() {
        return new CynonexVoipInfoMessage();
    }

    void sendInfo(CynonexVoipCall call, CynonexVoipInfoMessage info) {
        if (isLive(call) && info != null && info.getContent() != null) {
            station.onInfo(call, info.getContent().getDataAsString());
        }
    }

    /** An INFO (application/json) from the remote of a live call reaches the listeners. */
    synchronized void receiveInfo(final CynonexVoipCall call, String json) {
        if (!calls.contains(call)) {
            return;
        }
        final CynonexVoipInfoMessage info = new CynonexVoipInfoMessage();
        info.setContent(new CynonexVoipContent("application", "json", json));
        deliver(new Runnable() {
            @Override
            public void run() {
                for (CynonexVoipCoreListenerBase l : listeners) {
                    l.infoReceived(CynonexVoipCore.this, call, info);
                }
            }
        });
    }

    /** Whether the device has a connected network (always true without a context). */
    public boolean isNetworkReachable() {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- audio and video ----

    public synchronized void enableSpeaker(boolean enable) {
        speaker = enable;
    }

    public synchronized boolean isSpeakerEnabled() {
        return speaker;
    }

    public synchronized void muteMic(boolean mute) {
        micMuted = mute;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized void setDeviceRotation(int degrees) {
        rotation = degrees;
    }

    /** The window the remote video is shown in (an AndroidVideoWindowImpl) or null. */
    public synchronized void setVideoWindow(Object window) {
        videoWindow = window;
    }

    /** The view the local camera preview is shown in (a SurfaceView) or null. */
    public synchronized void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    public synchronized int getVideoDevice() {
        return videoDevice;
    }

    public synchronized void setVideoDevice(int id) {
        videoDevice = id;
    }

    /** A picture of the video: an answered video call's, or a door station's ringing video call's (early media). */
    void takeSnapshot(CynonexVoipCall call, String path) {
        boolean ringingVideo = call.state == CynonexVoipCall.State.IncomingReceived
                && call.remoteParams != null && call.remoteParams.getVideoEnabled();
        if (isLive(call) && path != null
                && (ringingVideo || call.streamsAt >= 0 && call.currentParams.getVideoEnabled())) {
            DoorStation.writePicture(new File(path), call.remote.getUserName());
        }
    }

    // ---- lifecycle ----

    /** Stops the core: calls are dropped without further callbacks and listeners removed. */
    public synchronized void destroy() {
        destroyed = true;
        for (CynonexVoipCall call : calls) {
            handler.removeCallbacksAndMessages(call);
        }
        calls.clear();
        handler.removeCallbacksAndMessages(this);
        listeners.clear();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
