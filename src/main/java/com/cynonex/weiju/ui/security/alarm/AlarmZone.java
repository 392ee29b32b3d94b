package com.cynonex.weiju.ui.security.alarm;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;

/**
 * 报警防区的解析<br />
 * Names the defence zone of an alarm record by its number on the alarm panel ("Zone 3"); a zone
 * number below 1 is an unknown zone.
 */
public class AlarmZone {

    public static String convertIDToName(int id) {
        if (id < 1) {
            return WeijuApplication.getInstance().getString(R.string.security_alarm_zone_unknown);
        }
        return String.format(WeijuApplication.getInstance().getString(R.string.security_alarm_zone_name), id);
    }
}
