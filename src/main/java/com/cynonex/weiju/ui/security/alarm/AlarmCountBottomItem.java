/*
 * A compound row with a round icon, a label and a count, inflated from one layout into this
 * LinearLayout by each constructor; updateData fills all three at once and pads the count to two
 * characters.
 */
package com.cynonex.weiju.ui.security.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.widget.CircleImageView;

public class AlarmCountBottomItem extends LinearLayout {
    private CircleImageView mItemIc;
    private TextView      mItemText;
    private TextView      mItemCount;

    /**
     * Each constructor inflates the same layout and looks up the child views, so updateData works
     * whichever constructor the framework uses.
     */
    public AlarmCountBottomItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.security_alarm_count_bottom_item, this);
        initViews();
    }

    public AlarmCountBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.security_alarm_count_bottom_item, this);
        initViews();
    }

    public AlarmCountBottomItem(Context context) {
        super(context);

        inflate(context, R.layout.security_alarm_count_bottom_item, this);
        initViews();
    }

    private void initViews() {
        mItemIc = (CircleImageView) findViewById(R.id.secutity_alarm_count_bottom_item_ic);
        mItemText = (TextView) findViewById(R.id.secutity_alarm_count_bottom_item_text);
        mItemCount = (TextView) findViewById(R.id.secutity_alarm_count_bottom_item_count);
    }

    public void updateData(String type, String count, int resid) {
        mItemIc.setImageResource(resid);
        mItemText.setText(type);
        String countText = count;
        // A one-character count gets a leading zero, so "5" becomes "05", while "12" or "" stay as
        // they are. count must not be null, since its length is read.
        if (countText.length() == 1) {
            countText = "0" + countText;
        }
        mItemCount.setText(countText);
    }
}
