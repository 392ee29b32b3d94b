package com.cynonex.weiju.net.response.alarm;

/**
 * One alarm record of a {@link RecordPage}: where it went off (device, zone, sensor) and when (Unix
 * seconds).
 */
public class RecordItem {

    private int id;
    private int deviceId;
    private String deviceName;
    private int zoneId;
    private String zoneName;
    private int sensorId;
    private String sensorName;
    private long time;

    public int getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getSensorId() {
        return sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public long getTime() {
        return time;
    }
}
