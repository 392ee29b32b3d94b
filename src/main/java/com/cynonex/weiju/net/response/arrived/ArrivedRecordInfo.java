package com.cynonex.weiju.net.response.arrived;

/**
 * The details of a visitor record announced by a push message; {@code count} is 0 when the server
 * has no such record.
 */
public class ArrivedRecordInfo {

    private int count;
    private int id;
    private Owner owner;
    private long time;
    private String picture;
    private String doorName;
    private String visitor;
    private String room;
    private Device device;

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public Owner getOwner() {
        return owner;
    }

    public long getTime() {
        return time;
    }

    public String getPicture() {
        return picture;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getVisitor() {
        return visitor;
    }

    public String getRoom() {
        return room;
    }

    public Device getDevice() {
        return device;
    }

    /** The resident the visitor came to. */
    public static class Owner {

        private String name;

        public String getName() {
            return name;
        }
    }

    /** The door device that took the visit. */
    public static class Device {

        private String name;

        public String getName() {
            return name;
        }
    }
}
