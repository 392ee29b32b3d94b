// Stand-in for the Cynonex VoIP SDK (not served): the call-log entry the core keeps for each call.
package com.cynonex.voip.core;

import android.os.SystemClock;

import java.util.UUID;

/**
 * One call's log entry: direction, parties, start time (ms), duration (s), final status and the
 * RTP packet counts of its media streams.
 */
public class CynonexVoipCallLog {

    public enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    /** How the media flowed: not at all, peer to peer through NAT, or directly on the LAN. */
    public enum CallRtpP2pStatus {
        RtpP2pNone, RtpP2pNat, RtpP2pNic
    }

    /** Packets per second of the simulated audio (20 ms frames) and video (25 fps) streams. */
    private static final int AUDIO_PPS = 50;
    private static final int VIDEO_PPS = 25;

    private final CallDirection direction;
    private final CynonexVoipAddress from;
    private final CynonexVoipAddress to;
    private final long timestamp = System.currentTimeMillis();
    private final String callId = UUID.randomUUID().toString();
    CallStatus status;
    private int duration;
    private long audioPackets;
    private long videoPackets;
    private CallRtpP2pStatus p2pStatus = CallRtpP2pStatus.RtpP2pNone;

    CynonexVoipCallLog(CallDirection direction, CynonexVoipAddress from, CynonexVoipAddress to) {
        this.direction = direction;
        this.from = from;
        this.to = to;
        this.status = direction == CallDirection.Incoming ? CallStatus.Missed : CallStatus.Aborted;
    }

    /**
     * Closes the entry when its call ends; it was answered at connectedAt and its streams ran from
     * streamsAt (SystemClock.elapsedRealtime(), -1 = never) until now.
     */
    void finish(CallStatus finalStatus, long streamsAt, long connectedAt, boolean video) {
        long now = SystemClock.elapsedRealtime();
        status = finalStatus;
        if (connectedAt >= 0) {
            duration = (int) ((now - connectedAt) / 1000);
        }
        if (streamsAt >= 0) {
            long ms = now - streamsAt;
            audioPackets = ms * AUDIO_PPS / 1000;
            videoPackets = video ? ms * VIDEO_PPS / 1000 : 0;
            p2pStatus = CallRtpP2pStatus.RtpP2pNic;
        }
    }

    public CallDirection getDirection() {
        return direction;
    }

    public CynonexVoipAddress getFrom() {
        return from;
    }

    public CynonexVoipAddress getTo() {
        return to;
    }

    public CallStatus getStatus() {
        return status;
    }

    /** Start of the call, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Seconds from answer to hang-up; 0 for a call never answered. */
    public int getCallDuration() {
        return duration;
    }

    public String getCallId() {
        return callId;
    }

    public long getCallRtpAudioSendPacket() {
        return audioPackets;
    }

    public long getCallRtpAudioRecvPacket() {
        return audioPackets;
    }

    public long getCallRtpVideoSendPacket() {
        return videoPackets;
    }

    public long getCallRtpVideoRecvPacket() {
        return videoPackets;
    }

    public CallRtpP2pStatus getRtpP2pStatus() {
        return p2pStatus;
    }

    @Override
    public String toString() {
        return direction + " " + from + " -> " + to + " " + status + " " + duration + "s";
    }
}
