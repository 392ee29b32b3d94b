package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.Logger2;

/**
 * Thin bar over a list that tells how many new entries a refresh brought, or why a load failed.
 * It starts hidden, shows on setNewCount or setError, and hides itself again after a moment
 * (or at once on hideCount).
 */
public class TopTipBar extends TextView {

    /** How the bar leaves the screen once it has shown its text. */
    public enum Type {
        /** Hides itself after {@link #SHOW_MILLIS}. */
        AUTO
    }

    private static final long SHOW_MILLIS = 2500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TopTipBar(Context context) {
        super(context);
        init();
    }

    public TopTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.widget_text_light));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_text_small));
        setMinHeight(getResources().getDimensionPixelSize(R.dimen.widget_tipbar_height));
        setVisibility(View.GONE);
    }

    /**
     * Shows the count of new entries the list identified by tag received: "N new", or, when
     * there are none, "Nothing new" only if showIfNone is set (else the bar stays hidden).
     */
    public void setNewCount(long count, String tag, boolean showIfNone, Type type) {
        Logger2.debug(tag, "new entries: " + count);
        if (count > 0) {
            show(getResources().getString(R.string.widget_tip_new_count, count), R.color.widget_tip_bg, type);
        } else if (showIfNone) {
            show(getResources().getString(R.string.widget_tip_no_new), R.color.widget_tip_bg, type);
        } else {
            hideCount();
        }
    }

    /**
     * Shows a load failure on the error colour; an empty message shows nothing.
     */
    public void setError(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        show(message, R.color.widget_tip_error_bg, Type.AUTO);
    }

    /**
     * Hides the bar now.
     */
    public void hideCount() {
        mHandler.removeCallbacks(mHideRunnable);
        setVisibility(View.GONE);
    }

    private void show(String text, int colorRes, Type type) {
        mHandler.removeCallbacks(mHideRunnable);
        setText(text);
        setBackgroundResource(colorRes);
        setVisibility(View.VISIBLE);
        if (type == Type.AUTO) {
            mHandler.postDelayed(mHideRunnable, SHOW_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}
