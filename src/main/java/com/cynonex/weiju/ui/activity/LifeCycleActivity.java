/*
 * Redirects to MainActivity and finishes when the application reports that the main screen has not
 * started.
 */
package com.cynonex.weiju.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.Logger2;

public class LifeCycleActivity extends WeijuActivityBase {
    public static final String TAG = LifeCycleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeijuApplication.isMainStarted()) {
            Logger2.warn(TAG, "Applicatino is not active.");
            startActivity(new Intent(this, MainActivity.class));
            // finish() only schedules closing, so subclass onCreate code after super still runs.
            finish();
        }
    }

}
