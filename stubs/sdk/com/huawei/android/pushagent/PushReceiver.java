// Stand-in for the Huawei push agent SDK (not served): the agent's broadcast names and events.
package com.huawei.android.pushagent;

/**
 * The actions the push agent broadcasts to the app, and the events of a shown notification.
 */
public final class PushReceiver {
    /** The token was issued; extras "device_token" (byte[]) and "belongId". */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    /** A pass-through message; extra "msg_data" (byte[]). */
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    /** The user opened a notification; extras "pushNotifyId", "pushMsg". */
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    private PushReceiver() {
    }
}
