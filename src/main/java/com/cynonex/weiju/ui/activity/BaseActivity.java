/*
 * Base screen with a shared action bar: a title, an optional subtitle, a back button and a
 * container to which subclasses append image buttons. onCreate inflates getLayoutResID() and binds
 * the bar views. The back button carries tag 256, which onClick turns into onBackPressed.
 * Subclasses that use this class as their click listener route their own Integer tags through
 * onClick.
 */
package com.cynonex.weiju.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

@SuppressLint("ClickableViewAccessibility")
public class BaseActivity extends AnimationActivity implements
        View.OnClickListener {
    public static final String TAG = "weiju_" + BaseActivity.class.getCanonicalName();

    protected LinearLayout mBaseContainer;
    protected View mTopActionbar;
    protected View mBottomDash;
    protected TextView mTitleTextView;
    protected TextView mSubTitleTextView;
    protected ImageView mBackImageView;

    private boolean scrollEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs from onCreate, so the views are bound before any subclass code that follows
     * super.onCreate. An overriding layout must keep these ids, since the back image in particular
     * is used without a null check.
     */
    protected void initView() {
        setContentView(getLayoutResID());

        mTopActionbar = findViewById(R.id.topActionbar);
        mBottomDash = findViewById(R.id.bottomDash);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mSubTitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        mBackImageView = (ImageView) findViewById(R.id.backImageView);
        mBaseContainer = (LinearLayout) findViewById(R.id.base_actionbar_container);

        mBackImageView.setOnClickListener(this);
        mBackImageView.setTag(256);
    }

    /**
     * Subclasses override this to supply their own layout.
     */
    public int getLayoutResID() {
        return R.layout.activity_base_container;
    }

    @Override
    public void setTitle(CharSequence s) {
        mTitleTextView.setText(s);
    }

    @Override
    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    @Override
    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    /**
     * Each subtitle setter, including the color one, also makes the subtitle visible.
     */
    public void setSubTitle(CharSequence s) {
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setText(s);
    }

    public void setSubTitle(int resId) {
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setText(resId);
    }

    public void setSubTitleColor(int color) {
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener needs an Integer tag, because a missing one fails on
        // unboxing before the switch.
        Integer tag = (Integer) v.getTag();
        switch (tag) {
            case 256:
                onBackPressed();
                break;
        }
    }

    protected void addBaseView(View v, LinearLayout.LayoutParams params) {
        mBaseContainer.addView(v, params);
    }

    /**
     * Buttons are appended to the container in call order, each sized and padded from dimension
     * resources. The tag is what onClick switches on, and the returned view lets the caller change
     * its visibility later.
     */
    protected ImageView addViewButton(Object tagId, int resId, View.OnClickListener listener) {
        ImageView acionImageView = new ImageView(this);
        acionImageView.setImageResource(resId);
        acionImageView
                .setBackgroundResource(R.drawable.bg_btn_transparent_with_twenty_percent_black_highlight);
        acionImageView.setOnClickListener(listener);
        acionImageView.setTag(tagId);
        acionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int viewWidth = getResources().getDimensionPixelSize(R.dimen.general_actionbar_btn_width);
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.general_actionbar_btn_height);
        int padding = getResources().getDimensionPixelSize(R.dimen.general_actionbar_btn_padding);
        acionImageView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        addBaseView(acionImageView, params);
        return acionImageView;
    }
}
