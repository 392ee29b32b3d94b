package com.cynonex.weiju.net.response.alarm;

/**
 * The details of an alarm record announced by a push message; {@code count} is 0 when the server
 * has no such record.
 */
public class AlarmRecordInfo {

    private int count;
    private int id;
    private String address;
    private String description;
    private int type;
    private long time;
    private int zone;
    private String device;
    private int level;

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getZone() {
        return zone;
    }

    public String getDevice() {
        return device;
    }

    public int getLevel() {
        return level;
    }
}
