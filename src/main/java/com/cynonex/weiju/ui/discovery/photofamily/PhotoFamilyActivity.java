/*
 * Shows the album screen. On creation it sets the title and puts a PhotoFamilyFragment into the
 * emptyContainer view, keeping a reference to the last fragment placed there. The inherited clear
 * action goes to that fragment only when it is a PhotoFamilyFragment. Page resume and pause are
 * reported to PageTracker.
 */
package com.cynonex.weiju.ui.discovery.photofamily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.ClearTarget;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.ListBaseActivity;

public class PhotoFamilyActivity extends ListBaseActivity {
    Fragment mAlbumUploadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addOtherView();

        Intent intent = this.getIntent();
        // A title passed in the launching intent wins; without that extra the default album title
        // resource is used.
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title") == true) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        }
        else {
            setTitle(R.string.discovery_album_title);
        }

        Bundle parameter = new Bundle();
        // This runs on every onCreate, so each creation replaces the container's content with a
        // new fragment built from an empty argument bundle.
        updateContent(PhotoFamilyFragment.TAG, PhotoFamilyFragment.class, parameter);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().onPageResume(this);
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().onPagePause(this);
        super.onPause();
    }

    private void addOtherView() {
    }

    public void updateContent(String tag, Class<?> cls, Bundle bundle) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // The new fragment becomes the one onClear checks, whatever class was requested.
        mAlbumUploadFragment = Fragment.instantiate(this, cls.getName(), bundle);
        fragmentTransaction.replace(R.id.emptyContainer, mAlbumUploadFragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    protected void onClear() {
        // Only the album fragment gets the clear request and the tracking event; any other content
        // ignores the clear action.
        if (mAlbumUploadFragment instanceof PhotoFamilyFragment) {
            ((PhotoFamilyFragment) mAlbumUploadFragment).clear(R.string.common_confirm_clear_album);
            // 清除相册
            PageTracker.getInstance().trackEvent(ClearTarget.Event.delete);
        }
    }

}
