package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.weiju.R;

/**
 * Bottom tab bar of the home screen with the security (tag 16), life (17) and discovery (18)
 * tabs. A tap goes to the listener set by setListner, which turns the pager; setSelected marks
 * the tab of the page shown.
 */
public class MainTabhost extends LinearLayout {

    private View[] mTabs;

    public MainTabhost(Context context) {
        super(context);
        init(context);
    }

    public MainTabhost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.widget_main_tabhost, this);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_tab_bg);
        }
        mTabs = new View[] {
                findViewById(R.id.tabSecurityTextView),
                findViewById(R.id.tabLifeTextView),
                findViewById(R.id.tabDiscoveryTextView)
        };
        // Tags 16, 17 and 18 are pages 0, 1 and 2 in the host's onClick.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTag(Integer.valueOf(16 + i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A bar declared wrap_content keeps the standard tab bar height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.widget_tabhost_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListner(OnClickListener listener) {
        for (View tab : mTabs) {
            tab.setOnClickListener(listener);
        }
    }

    /**
     * Selects the tab carrying this tag and clears the others; an unknown tag clears all.
     */
    public void setSelected(int tag) {
        for (View tab : mTabs) {
            tab.setSelected(((Integer) tab.getTag()).intValue() == tag);
        }
    }
}
