package com.cynonex.weiju.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.AppConfig;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AnimationActivity extends LifeCycleActivity {
    /**
     * The back transition is overridden only when transitions are enabled. It runs after
     * super.onBackPressed(), which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a3, R.anim.a4);
        }
    }
}
