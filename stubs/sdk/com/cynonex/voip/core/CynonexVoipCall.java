// Stand-in for the Cynonex VoIP SDK (not served): one SIP call of the core.
package com.cynonex.voip.core;

/**
 * A call between this device and a remote party (the simulated door station). The core changes
 * its state and reports each change to the listeners.
 */
public class CynonexVoipCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
        CallUpdatedByRemote, Error, CallEnd, CallReleased
    }

    final CynonexVoipCore core;
    final CallDirection direction;
    final CynonexVoipAddress remote;
    final CynonexVoipCallLog log;
    final long remoteSessionId;
    volatile State state;
    CynonexVoipCallParams currentParams;
    /** The remote side's offer or answer; null until it is received. */
    CynonexVoipCallParams remoteParams;
    ErrorInfo errorInfo = new ErrorInfo(Reason.None, 0, "");
    Object userData;
    /** SystemClock.elapsedRealtime() of the answer and of the media start; -1 before. */
    long connectedAt = -1;
    long streamsAt = -1;
    float zoomFactor = 1f;
    float zoomCx = 0.5f;
    float zoomCy = 0.5f;

    CynonexVoipCall(CynonexVoipCore core, CallDirection direction, CynonexVoipAddress local,
            CynonexVoipAddress remote, CynonexVoipCallParams params, CynonexVoipCallParams remoteParams,
            long remoteSessionId) {
        this.core = core;
        this.direction = direction;
        this.remote = remote;
        this.currentParams = params;
        this.remoteParams = remoteParams;
        this.remoteSessionId = remoteSessionId;
        this.log = direction == CallDirection.Outgoing ? new CynonexVoipCallLog(direction, local, remote)
                : new CynonexVoipCallLog(direction, remote, local);
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public CynonexVoipAddress getRemoteAddress() {
        return remote;
    }

    public CynonexVoipCallParams getRemoteParams() {
        return remoteParams == null ? null : remoteParams.copy();
    }

    /** The remote SDP session id (seconds since the epoch when the remote made its offer). */
    public long getRemoteSessionId() {
        return remoteSessionId;
    }

    public CynonexVoipCallParams getCurrentParamsCopy() {
        return currentParams.copy();
    }

    public CynonexVoipCallLog getCallLog() {
        return log;
    }

    /** Reason.None while the call lives or after a normal end. */
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public Object getUserData() {
        return userData;
    }

    /** NAT type of this side; 0 = open (the door station is reached on the local network). */
    public int getLocalNattype() {
        return 0;
    }

    public int getRemoteNattype() {
        return 0;
    }

    public int getLocalSipPort() {
        return CynonexVoipCore.SIP_PORT;
    }

    /** Sends a SIP INFO within this call; the door station answers commands it knows. */
    public void sendInfoMessage(CynonexVoipInfoMessage info) {
        core.sendInfo(this, info);
    }

    /** Writes the current video picture as a JPEG file; nothing while no video runs. */
    public void takeSnapshot(String path) {
        core.takeSnapshot(this, path);
    }

    /** Zooms the shown video by factor (1 = none) around the centre (cx, cy), both 0..1. */
    public void zoomVideo(float factor, float cx, float cy) {
        zoomFactor = Math.max(1f, factor);
        zoomCx = Math.max(0f, Math.min(1f, cx));
        zoomCy = Math.max(0f, Math.min(1f, cy));
    }

    @Override
    public String toString() {
        return direction + " call with " + remote.asStringUriOnly() + " (" + state + ")";
    }
}
