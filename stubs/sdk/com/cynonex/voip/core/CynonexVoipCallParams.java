// Stand-in for the Cynonex VoIP SDK (not served): the media parameters of a call.
package com.cynonex.voip.core;

/**
 * Video and low-bandwidth flags of one side of a call. The core hands out copies.
 */
public class CynonexVoipCallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;

    CynonexVoipCallParams(boolean videoEnabled, boolean lowBandwidth) {
        this.videoEnabled = videoEnabled;
        this.lowBandwidth = lowBandwidth;
    }

    CynonexVoipCallParams copy() {
        return new CynonexVoipCallParams(videoEnabled, lowBandwidth);
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidth;
    }

    @Override
    public String toString() {
        return "video=" + videoEnabled + ", lowBandwidth=" + lowBandwidth;
    }
}
