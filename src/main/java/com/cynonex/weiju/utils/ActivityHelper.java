package com.cynonex.weiju.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.cynonex.weiju.AppActivityLifecycleCallbacks;
import com.cynonex.weiju.AppConfig;

/**
 * Questions about the app's place on screen and small actions on the device around it.
 */
public class ActivityHelper {

    /** Whether none of the app's activities is started (visible). */
    public static boolean isInBackground(Context context) {
        return !AppActivityLifecycleCallbacks.isInForeground();
    }

    /** One line describing the device and the build, for the log. */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), screen " + dm.widthPixels + "x" + dm.heightPixels
                + " @" + dm.density + ", app " + AppConfig.VERSION_NAME + " (" + AppConfig.VERSION_CODE + ", "
                + AppConfig.BUILD_TYPE + ")";
    }

    /** Turns the screen on for a while, e.g. before an alarm screen opens. */
    @SuppressWarnings("deprecation")
    public static void wakeUp(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "weiju:wakeup");
        lock.acquire(10000L);
    }

    /**
     * Called as a screen comes to the front: the app's notifications have brought the user in, so
     * they are taken down.
     */
    public static void onActivityResume(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
