package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * An alarm raised by a sensor of the home security device, as stored in the "alarm_record" table.
 * The state is the row kind shared by the record lists: 1 synced, 3 placeholder for the next
 * server page, 7 date separator, 8 count header, 9 known locally but not yet confirmed by a page.
 */
public class AlarmRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long time;
    private int deviceId;
    private String deviceName;
    private int zoneId;
    private String zoneName;
    private int sensorId;
    private String sensorName;
    private boolean read;
    private Integer state;
    private int status;
    private String address;
    private String description;
    private int level;

    public AlarmRecord() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public AlarmRecord(AlarmRecord other) {
        this.id = other.id;
        this.time = other.time;
        this.deviceId = other.deviceId;
        this.deviceName = other.deviceName;
        this.zoneId = other.zoneId;
        this.zoneName = other.zoneName;
        this.sensorId = other.sensorId;
        this.sensorName = other.sensorName;
        this.read = other.read;
        this.state = other.state;
        this.status = other.status;
        this.address = other.address;
        this.description = other.description;
        this.level = other.level;
    }

    /**
     * True for a row that only marks where the next server page starts (state 3); it holds no
     * data of its own until a page fills it.
     */
    public boolean isPlaceholder() {
        return state != null && state.intValue() == 3;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getSensorId() {
        return sensorId;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
