/*
 * Lays out a header of height 0 above the refreshable view, which fills the rest by weight.
 * onInterceptTouchEvent watches each gesture and claims it once the finger has moved down past the
 * touch slop while isReadyForPull() holds. onTouchEvent then turns the finger's travel into a
 * header height and a state. mState changes only through setState, which also sets the header's
 * spinner and text. While REFRESHING, both touch handlers return false, so the content scrolls
 * normally until onRefreshComplete resets the state.
 */
package com.cynonex.weiju.ui.widget.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * Wraps a scrolling view (the refreshable view) under a header that opens while the user pulls
 * down from the top of the content. Pulled past the threshold and released, the header stays
 * open showing "Refreshing" and the listener's onRefresh runs; onRefreshComplete closes it.
 * Children declared inside this view in a layout are handed on to the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Where a pull starts. Only pulling down from the start of the content is supported. */
    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Header height is 0 in RESET, follows the finger in the two pull states (which are split at
     * mThreshold), and stays at mThreshold while REFRESHING.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** The header opens by this fraction of the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    /**
     * Header height in pixels that a pull must reach to arm a refresh, and the height the header
     * holds while refreshing.
     */
    private final int mThreshold;
    /**
     * Downward distance the finger must move before the gesture is taken from the child, so taps
     * and small scrolls still reach it.
     */
    private final int mTouchSlop;
    private State mState = State.RESET;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = getResources().getDimensionPixelSize(R.dimen.widget_pull_threshold);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setBackgroundResource(R.color.widget_pull_header_bg);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(getResources().getColor(R.color.widget_text_hint));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_text_small));
        mHeaderText.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        mHeader.addView(mHeaderText);
        // super.addView is needed because this class's addView sends children into the refreshable
        // view; index -1 appends.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the refreshable view whatever height the header leaves, so
        // opening the header pushes the content down.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Creates the view that scrolls inside this one.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content shows its very top, so that a pull down opens the header.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public Mode getCurrentMode() {
        return Mode.PULL_FROM_START;
    }

    /**
     * Closes the header after a refresh.
     */
    public void onRefreshComplete() {
        setState(State.RESET);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from a layout file belong to the refreshable view (e.g. a ScrollView's
        // content).
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view takes no children");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the gesture is never claimed, so the content scrolls while the header
        // stays open.
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, since the difference must be positive, and only
                // while the content shows its top; upward moves stay with the child.
                if (!mIsBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mIsBeingDragged = true;
                    // Measuring from here makes the header open from 0; if the gesture were
                    // claimed 20 px below the down point, the header would otherwise jump open by
                    // 10 px.
                    mInitialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches reach here only where no child takes them, e.g. beside an empty list.
                if (isReadyForPull()) {
                    mInitialY = ev.getY();
                    mIsBeingDragged = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Travel above the start point clamps to 0 instead of giving a negative
                    // height, and the rest is divided by FRICTION, so 150 px of travel opens the
                    // header 75 px.
                    int pulled = (int) (Math.max(0f, ev.getY() - mInitialY) / FRICTION);
                    setHeaderHeight(pulled);
                    // With mThreshold 100, 199 px of travel gives 99 and PULL_TO_REFRESH, while
                    // 200 px gives 100 and RELEASE_TO_REFRESH; moving back up disarms it again.
                    setState(pulled >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A cancel never starts a refresh, even past the threshold; only a lift does.
                    if (mState == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(State.REFRESHING);
                        if (mOnRefreshListener != null) {
                            // The header stays open and touches are ignored until
                            // onRefreshComplete is called, whether or not a listener is set.
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Only RESET and REFRESHING set the height, since during a drag onTouchEvent sets it from the
     * finger; RESET leaves the old text in the closed header.
     */
    private void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                mHeaderProgress.setVisibility(View.GONE);
                setHeaderHeight(0);
                break;
            case PULL_TO_REFRESH:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.widget_pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.widget_release_to_refresh);
                break;
            case REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.widget_refreshing);
                setHeaderHeight(mThreshold);
                break;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Skipping an unchanged height avoids asking for a new layout on move events that leave
        // the rounded height the same.
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }
}
