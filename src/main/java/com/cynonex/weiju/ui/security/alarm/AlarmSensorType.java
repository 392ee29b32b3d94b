/*
 * Resolves an alarm's sensor type id to display text and an icon through one lookup. Each static
 * converter calls find, which scans the enum and falls back to NONE, then asks that constant for
 * its string or drawable. The enum holds only resource ids. Strings are read from the application
 * context on every call, so they follow the current locale.
 */
package com.cynonex.weiju.ui.security.alarm;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;

/**
 * 报警传感器类型的解析<br />
 * Maps the sensor type id of an alarm record to its name (list rows, alarm dialog), its short name
 * (chart legend) and its icon. An id without an entry gets the unknown sensor.
 */
public class AlarmSensorType {

    /**
     * Each constant pairs a numeric id from alarm records with three resource ids: full name,
     * short name and icon. The ids are distinct, so find can match at most one constant.
     */
    public enum SensorTypeEnum {
        EMERGENCY(1, R.string.security_alarm_sensor_emergency,
                R.string.security_alarm_sensor_emergency_short, R.drawable.alarm_sensor_emergency),

        SMOKE(2, R.string.security_alarm_sensor_smoke,
                R.string.security_alarm_sensor_smoke_short, R.drawable.alarm_sensor_smoke),

        GAS(3, R.string.security_alarm_sensor_gas,
                R.string.security_alarm_sensor_gas_short, R.drawable.alarm_sensor_gas),

        INFRARED(4, R.string.security_alarm_sensor_infrared,
                R.string.security_alarm_sensor_infrared_short, R.drawable.alarm_sensor_infrared),

        DOOR(5, R.string.security_alarm_sensor_door,
                R.string.security_alarm_sensor_door_short, R.drawable.alarm_sensor_door),

        WINDOW(6, R.string.security_alarm_sensor_window,
                R.string.security_alarm_sensor_window_short, R.drawable.alarm_sensor_window),

        WATER(7, R.string.security_alarm_sensor_water,
                R.string.security_alarm_sensor_water_short, R.drawable.alarm_sensor_water),

        GLASS(8, R.string.security_alarm_sensor_glass,
                R.string.security_alarm_sensor_glass_short, R.drawable.alarm_sensor_glass),

        /**
         * Fallback for any id not listed above, including 0. For example, id 9 or -1 both resolve
         * here and show the unknown-sensor strings and icon.
         */
        NONE(0, R.string.security_alarm_sensor_unknown,
                R.string.security_alarm_sensor_unknown_short, R.drawable.alarm_sensor_unknown);

        private int mId;
        private int mName;
        private int mShortName;
        private int mDrawable;

        SensorTypeEnum(int id, int name, int shortName, int drawable) {
            mId = id;
            mName = name;
            mShortName = shortName;
            mDrawable = drawable;
        }

        public int getId() {
            return mId;
        }

        /**
         * Resolved through the application singleton on each call, so that instance must already
         * exist. The text is never cached.
         */
        public String getName() {
            return WeijuApplication.getInstance().getString(mName);
        }

        public String getShortName() {
            return WeijuApplication.getInstance().getString(mShortName);
        }

        public int getDrawableRes() {
            return mDrawable;
        }
    }

    /**
     * Linear scan over the nine constants. An unmatched id yields NONE rather than null, so the
     * converters below can chain a getter without a null check.
     */
    private static SensorTypeEnum find(int id) {
        for (SensorTypeEnum type : SensorTypeEnum.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return SensorTypeEnum.NONE;
    }

    /**
     * 将传感器类型转换成名称，用于UI层的显示
     */
    public static String convertIDToName(int id) {
        return find(id).getName();
    }

    /**
     * Short name of the sensor type, for the chart legend.
     */
    public static String convertIDToShortName(int id) {
        return find(id).getShortName();
    }

    /**
     * Icon of the sensor type.
     */
    public static int getDrawableRes(int id) {
        return find(id).getDrawableRes();
    }
}
