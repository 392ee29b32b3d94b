/*
 * Adds clear and read action buttons to BaseActivity's bar, with no-op onClear and onRead hooks
 * for subclasses to override. isRead decides whether the read button shows, both when it is
 * created and on each notifyUI.
 */
package com.cynonex.weiju.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.DensityUtils;

public class ListBaseActivity extends BaseActivity {
    protected ImageView mReadImageView;

    @Override
    public void onClick(View v) {
        // super handles tag 256 first, so the back button still works here.
        super.onClick(v);
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 257:
                onClear();
                break;
            case 276:
                onRead();
                break;
        }

    }

    protected void onClear() {

    }

    protected void onRead() {

    }

    protected ImageView addViewClear() {
        return addViewButton(257, R.drawable.ic_clear, this);
    }

    protected ImageView addViewRead() {
        return addViewButton(276, R.drawable.ic_read, this);
    }

    protected boolean isRead() {
        return false;
    }

    protected boolean isClear() {
        return false;
    }

    protected void initOperationView() {
        // Must run before notifyUI, which uses this field without a null check. With the default
        // isRead of false, the button starts hidden.
        mReadImageView = addViewButton(276, R.drawable.ic_read, this);

        if (isRead()) {
            mReadImageView.setVisibility(View.VISIBLE);
        } else {
            mReadImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the button to the top bar rather than the container, so that bar must be a
     * RelativeLayout. The button is 53dp wide and fills the bar height minus 10dp above and below.
     */
    protected Button addAllCancelButton(Object tagId, int resId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(resId);
        button.setTextColor(getResources().getColorStateList(R.drawable.textcolor_white));
        button.setBackgroundResource(R.drawable.bg_frame_transparent_with_white_corners);
        button.setPadding(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setTag(tagId);
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(53), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = DensityUtils.dp2px(10);
        params.bottomMargin = DensityUtils.dp2px(10);
        params.leftMargin = DensityUtils.dp2px(2);
        ((RelativeLayout) mTopActionbar).addView(button, params);
        return button;
    }

    public String getSaveKey() {
        return "";
    }

    public void notifyUI() {
        // Call this after the read state changes to show or hide the button.
        if (isRead()) {
            mReadImageView.setVisibility(View.VISIBLE);
        } else {
            mReadImageView.setVisibility(View.GONE);
        }

    }

}
