package com.cynonex.weiju.stats;

/**
 * Events of the other screens that PageTracker records.
 */
public class ClearTarget {

    /** Main screen. */
    public enum StatEvents {
        qrcode_unlock
    }

    /** Family album. */
    public enum Event {
        delete
    }

    /** Repair list. */
    public enum RepairEvent {
        urge
    }

    /** Repair details. */
    public enum UrgeTarget {
        urge
    }
}
