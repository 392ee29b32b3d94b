package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.weiju.R;

/**
 * Upload progress laid over a photo: a dark mask covers the part not yet uploaded and shrinks
 * from the bottom up as the progress grows, optionally with the percentage in the middle.
 * Progress -1 means there is nothing to show (no mask, no text).
 */
public class VerticalProgressBar extends View {

    private int mProgress = -1;
    private boolean mTextIsDisplayable;
    private final Paint mMaskPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(getResources().getColor(R.color.widget_progress_mask));
        mTextPaint.setColor(getResources().getColor(R.color.widget_text_light));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.widget_text_normal));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Progress in percent, clamped to 0..100; -1 hides the bar's drawing.
     */
    public void setProgress(int progress) {
        mProgress = progress < 0 ? -1 : Math.min(progress, 100);
        invalidate();
    }

    /**
     * Whether the percentage is written over the mask.
     */
    public void setTextIsDisplayable(boolean displayable) {
        mTextIsDisplayable = displayable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 0) {
            return;
        }
        int height = getHeight();
        float maskBottom = height * (100 - mProgress) / 100f;
        canvas.drawRect(0, 0, getWidth(), maskBottom, mMaskPaint);
        if (mTextIsDisplayable) {
            float baseline = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mProgress + "%", getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
