package com.cynonex.weiju.stats;

/**
 * Events of the security page that PageTracker records.
 */
public class StatEvents {

    public enum SecurityEvent {
        waveakey_unlock
    }

    /** Alarm mode set by the user. */
    public enum AlarmEvent {
        set_athome, set_awayhome, set_night, set_off
    }
}
