/*
 * Maps the call type strings Received, Missed, Dialed and Unknown to localised display names. Each
 * CallTypeEnum constant pairs a type string with a string resource and resolves the name through
 * the application context when asked. convertIDToName scans a fixed array of the four constants
 * and returns the first match's name, or null when none matches.
 */
package com.cynonex.weiju.ui.security.call;

import android.content.Context;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;

/**
 * 对呼叫记录类型的解析<br />
 * 
 */
public class CallTypes {

    /**
     * These fields are not final, but each enum constant copies its string when the enum
     * initialises, so reassigning a field later does not change matching.
     */
    public static String TYPE_STR_RECEIVED = "Received";
    public static String TYPE_STR_MISSED = "Missed";
    public static String TYPE_STR_DIALED = "Dialed";
    public static String TYPE_STR_UNKNOWN = "Unknown";

    public enum CallTypeEnum {
        RECEIVED(TYPE_STR_RECEIVED, R.string.security_call_record_status_received),

        MISSED(TYPE_STR_MISSED, R.string.security_call_record_status_missed),

        DIALED(TYPE_STR_DIALED, R.string.security_call_record_status_dialed),

        NONE(TYPE_STR_UNKNOWN, R.string.security_call_record_status_unknown);

        private String mCallTypeString;
        private int mCallTypeName;
        /**
         * Taken from WeijuApplication as each constant is built on the enum's first use, so the
         * application instance must already exist.
         */
        private Context mContext = WeijuApplication.getInstance().getApplicationContext();

        CallTypeEnum(String string, int name) {
            mCallTypeString = string;
            mCallTypeName = name;
        }

        public String getCallTypeString() {
            return mCallTypeString;
        }

        public String getCallTypeName() {
            // Resolved on every call, so the name follows the resources current at that moment.
            return mContext.getResources().getString(mCallTypeName);
        }

        @Override
        public String toString() {
            return "CallTypeString = " + mCallTypeString + ", CallTypeName = "
                    + mContext.getResources().getString(mCallTypeName);
        }
    }

    private static CallTypeEnum callTypes[] = {
        CallTypeEnum.RECEIVED,
        CallTypeEnum.MISSED,
        CallTypeEnum.DIALED,
        CallTypeEnum.NONE
    };

    /**
     * 将通话类型转换成通话类型名称，用于UI层的显示
     * 
     * @param type 通话类型
     * @return 如果有相同类型则返回名称否则返回null
     */
    public static String convertIDToName(String type) {
        for (int i = 0; i < callTypes.length; i++) {
            // equals is called on the stored string, so matching is case-sensitive and a null type
            // matches nothing: "Missed" gives the missed name, while "missed" returns null.
            if (callTypes[i].getCallTypeString().equals(type)) {
                return callTypes[i].getCallTypeName();
            }
        }
        return null;
    }
}
