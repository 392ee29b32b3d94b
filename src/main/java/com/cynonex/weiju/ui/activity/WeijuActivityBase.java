/*
 * Registers each activity with ActivityManager on creation and removes it on destruction, before
 * super.onDestroy, so the tracked stack follows live activities.
 */
package com.cynonex.weiju.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class WeijuActivityBase extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.instance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().removeActivity(this);
        super.onDestroy();
    }
}
