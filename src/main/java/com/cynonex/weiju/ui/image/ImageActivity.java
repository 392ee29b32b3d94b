/*
 * Shows image URLs passed in the launching intent in the shared pager viewer. initData fills the
 * list from either a single-URL extra or a URL-list extra, jumps the pager to the requested index
 * and reads whether the images are local. The base class then pages through the list through count
 * and getUrl, with the bottom bar kept hidden.
 */
package com.cynonex.weiju.ui.image;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends ImageBaseActivity {

    private List<String> mList;
    private List<String> mThumbnailList;
    private boolean mIsLocal;

    private int mInitPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Both lists must exist before super.initData, which installs the adapter and calls
        // notifyDataSetChanged, and the adapter calls count() on mList.
        mList = new ArrayList<String>();
        mThumbnailList = new ArrayList<String>();
        super.initData();
        if (getIntent().hasExtra("com.cynonex.weiju.url")) {
            String imageUrl = getIntent().getStringExtra("com.cynonex.weiju.url");
            String thumbnail = getIntent().getStringExtra("com.cynonex.weiju.thumbnail.url");
            mList.add(imageUrl);
            mThumbnailList.add(thumbnail);
        } else if (getIntent().hasExtra("com.cynonex.weiju.urls")) {
            List<String> urls = getIntent().getStringArrayListExtra("com.cynonex.weiju.urls");
            List<String> thumbnailUrls = getIntent()
                    .getStringArrayListExtra("com.cynonex.weiju.thumbnail.urls");
            mList.addAll(urls);
            mThumbnailList.addAll(thumbnailUrls);
        }
        if (getIntent().hasExtra("com.cynonex.weiju.index")) {
            // The pager jumps straight to the requested page without a scroll animation.
            mInitPosition = getIntent().getIntExtra("com.cynonex.weiju.index", 0);
            mViewPager.setCurrentItem(mInitPosition, false);
        }
        // When the extra is absent the images count as local.
        mIsLocal = getIntent().getBooleanExtra("com.cynonex.weiju.is.local", true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getUrl(int position) {
        return mList.get(position);
    }

    @Override
    protected boolean isLocal() {
        return mIsLocal;
    }

    /**
     * Returning false makes showCtrls set the bottom bar to GONE whenever the controls are shown.
     */
    @Override
    protected boolean enableBottomActionbar() {
        return false;
    }

    @Override
    protected int count() {
        return mList.size();
    }

    @Override
    protected void onPageSelected(int arg0) {
        // Keeps the bottom bar hidden after every page change as well.
        mBottomActionbar.setVisibility(View.INVISIBLE);
    }

}
