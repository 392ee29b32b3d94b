/*
 * Wraps each page in a SwipeBackLayout that reports drag progress back to this activity. The
 * activity clears the window dim when the screen fraction is exactly 1 and uses 0.5 otherwise.
 */
package com.cynonex.weiju.ui.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.cynonex.weiju.ui.widget.swipeback.SwipeBackLayout;

public class SwipeBackActivity extends LifeCycleActivity implements
        SwipeBackLayout.SwipeBackListener {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    public void setContentView(int layoutResId) {
        // Each call builds a new wrapper, so setDragEdge and getSwipeBackLayout act on the latest
        // one and only work after setContentView has run.
        super.setContentView(getContainer());
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent, the root's XML layout params are not applied.
        View view = inflater.inflate(layoutResId, null);
        mSwipeBackLayout.addView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(getContainer());
        mSwipeBackLayout.addView(view);
    }

    private View getContainer() {
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setOnSwipeBackListener(this);
        return mSwipeBackLayout;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        mSwipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor,
            float fractionScreen) {
        if (fractionScreen == 1) {
            getWindow().setDimAmount(0f);
        } else {
            getWindow().setDimAmount(0.5f);
        }
    }
}
