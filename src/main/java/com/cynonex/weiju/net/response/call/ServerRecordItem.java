package com.cynonex.weiju.net.response.call;

/**
 * One call record of a {@link ServerRecordResult}: the door device, who called, when (Unix
 * seconds), how long, whether it was answered or a video call, and its snapshot.
 */
public class ServerRecordItem {

    private long id;
    private String deviceName;
    private int duration;
    private boolean answered;
    private boolean video;
    private String snapshot;
    private long time;
    private String caller;

    public long getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isVideo() {
        return video;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public long getTime() {
        return time;
    }

    public String getCaller() {
        return caller;
    }
}
