package com.cynonex.weiju.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.File;

/**
 * Launcher screen. It shows the start-up advertisement that StartupAdTask cached on an earlier run
 * above the bottom bar for a moment, then opens MainActivity when an apartment is stored (handing
 * on the notification extras) or EntranceActivity otherwise, and finishes. Without a cached ad it
 * goes on at once.
 */
public class WelcomActivity extends WeijuActivityBase {

    /** How long the advertisement stays, in ms. */
    private static final long AD_SHOW_TIME = 1500;

    private final Handler mHandler = new Handler();

    private ImageView mAdImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mAdImageView = (ImageView) findViewById(R.id.adImageView);

        if (showStartupAd()) {
            mHandler.postDelayed(mStartRunnable, AD_SHOW_TIME);
        } else {
            startNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving with back while the ad shows opens nothing.
        mHandler.removeCallbacks(mStartRunnable);
        super.onDestroy();
    }

    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            startNextActivity();
        }
    };

    /**
     * Shows the image file StartupAdTask downloaded for the stored URL. Returns false when no URL
     * is stored or its file is missing or unreadable.
     */
    private boolean showStartupAd() {
        Object url = AccountSettings.get(this, "key.advertisement.startup.url");
        if (!(url instanceof String) || TextUtils.isEmpty((String) url)) {
            return false;
        }
        String path = StorageUtils.getLocalPath((String) url);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        mAdImageView.setImageBitmap(bitmap);
        return true;
    }

    private void startNextActivity() {
        Intent intent;
        if (WeijuApplication.getInstance().isLoggedIn()) {
            intent = new Intent(this, MainActivity.class);
            // A notification names the screen to open; MainActivity.checkNotification opens it and
            // reads the repair record id as an int.
            Intent launch = getIntent();
            String fragment = launch.getStringExtra("com.cynonex.weiju.fragment");
            if (fragment != null) {
                intent.putExtra("com.cynonex.weiju.fragment", fragment);
            }
            if (launch.hasExtra("com.cynonex.weiju.repair.record.id")) {
                intent.putExtra("com.cynonex.weiju.repair.record.id",
                        launch.getIntExtra("com.cynonex.weiju.repair.record.id", 0));
            }
        } else {
            intent = new Intent(this, EntranceActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
