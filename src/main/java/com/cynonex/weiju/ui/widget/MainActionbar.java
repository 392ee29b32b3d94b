package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * Top bar of the home screen: the user's portrait with an online dot, the apartment name and
 * address, and a scan button. The portrait (tag 32) and the title block (tag 34) open the drawer,
 * the scan button (tag 258) the QR scanner; all three go to the listener set by setListner.
 */
public class MainActionbar extends RelativeLayout {

    private ImageView mUserImageView;
    private View mStatusView;
    private View mTitleContainer;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private View mScanView;

    public MainActionbar(Context context) {
        super(context);
        init(context);
    }

    public MainActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainActionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_main_actionbar, this);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_actionbar_bg);
        }
        mUserImageView = (ImageView) findViewById(R.id.actionbarUserImageView);
        mStatusView = findViewById(R.id.actionbarStatusView);
        mTitleContainer = findViewById(R.id.actionbarTitleContainer);
        mTitleTextView = (TextView) findViewById(R.id.actionbarTitleTextView);
        mSubtitleTextView = (TextView) findViewById(R.id.actionbarSubtitleTextView);
        mScanView = findViewById(R.id.actionbarScanTextView);

        // The host's onClick switches on these Integer tags.
        mUserImageView.setTag(Integer.valueOf(32));
        mTitleContainer.setTag(Integer.valueOf(34));
        mScanView.setTag(Integer.valueOf(258));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A bar declared wrap_content keeps the standard bar height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.widget_actionbar_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListner(OnClickListener listener) {
        mUserImageView.setOnClickListener(listener);
        mTitleContainer.setOnClickListener(listener);
        mScanView.setOnClickListener(listener);
    }

    /**
     * The portrait view, for the caller to load the account's avatar into.
     */
    public ImageView getUserView() {
        return mUserImageView;
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    /**
     * An empty subtitle is hidden, so the title centres in the bar.
     */
    public void setSubtitle(String subtitle) {
        mSubtitleTextView.setText(subtitle);
        mSubtitleTextView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getResources().getString(resId));
    }

    /**
     * Shows the door-station connection state as the dot on the portrait: green online, grey
     * offline.
     */
    public void setOnLine(boolean isOnLine) {
        mStatusView.setBackgroundResource(isOnLine ? R.drawable.widget_dot_online : R.drawable.widget_dot_offline);
    }
}
