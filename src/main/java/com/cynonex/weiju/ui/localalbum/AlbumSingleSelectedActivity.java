package com.cynonex.weiju.ui.localalbum;

import android.content.Intent;
import android.os.Bundle;

import com.cynonex.weiju.R;

/**
 * Picks one picture from the device's media (or takes one with the camera), as
 * AlbumSelectedActivity does, and returns its path as "com.cynonex.weiju.url" at the first tap.
 */
public class AlbumSingleSelectedActivity extends AlbumSelectedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album_single_selected_title);
    }

    @Override
    protected boolean isMultiple() {
        return false;
    }

    @Override
    protected void onImageClick(String path) {
        finishWithUrl(path);
    }

    @Override
    protected void onPhotoTaken(String path) {
        finishWithUrl(path);
    }

    private void finishWithUrl(String path) {
        Intent data = new Intent();
        data.putExtra("com.cynonex.weiju.url", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
