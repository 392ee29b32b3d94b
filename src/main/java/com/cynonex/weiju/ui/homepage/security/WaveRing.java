package com.cynonex.weiju.ui.homepage.security;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * The wave key panel of the security tab: a play button (tag 602) circled by rings, and a help
 * link (tag 603). While the key's sound plays (startPlayAnimation) the rings spread out from the
 * button and fade, over and over; restartAnimation brings the panel back to its resting rings.
 */
public class WaveRing extends FrameLayout {

    private static final int RING_COUNT = 3;
    private static final long WAVE_MILLIS = 1500L;

    private TextView mPlayView;
    private View mHelpView;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /** Phase of the spreading rings, 0..1; stays 0 at rest. */
    private float mPhase;

    public WaveRing(Context context) {
        super(context);
        init(context);
    }

    public WaveRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        inflate(context, R.layout.widget_wave_ring, this);
        mPlayView = (TextView) findViewById(R.id.waveRingPlayTextView);
        mHelpView = findViewById(R.id.waveRingHelpTextView);
        mPlayView.setTag(Integer.valueOf(602));
        mHelpView.setTag(Integer.valueOf(603));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(getResources().getColor(R.color.widget_ring));
    }

    public void setListener(OnClickListener listener) {
        mPlayView.setOnClickListener(listener);
        mHelpView.setOnClickListener(listener);
    }

    /**
     * Starts the spreading rings; the play button shows "Playing" and ignores taps meanwhile.
     */
    public void startPlayAnimation() {
        stopAnimator();
        mPlayView.setText(R.string.widget_wave_playing);
        mPlayView.setEnabled(false);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(WAVE_MILLIS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Stops the playing rings and returns to rest, ready for the next play.
     */
    public void restartAnimation() {
        stopAnimator();
        mPhase = 0f;
        mPlayView.setText(R.string.widget_wave_play);
        mPlayView.setEnabled(true);
        invalidate();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = mPlayView.getLeft() + mPlayView.getWidth() / 2f;
        float cy = mPlayView.getTop() + mPlayView.getHeight() / 2f;
        float inner = mPlayView.getWidth() / 2f;
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        if (outer <= inner) {
            return;
        }
        float step = (outer - inner) / RING_COUNT;
        boolean playing = mAnimator != null;
        for (int i = 0; i < RING_COUNT; i++) {
            // At rest the rings stand still, fainter outwards; playing, each moves outwards by
            // one step per wave and fades as it goes.
            float position = (i + (playing ? mPhase : 0.5f)) / RING_COUNT;
            mRingPaint.setAlpha((int) (255 * (1f - position)));
            canvas.drawCircle(cx, cy, inner + step * RING_COUNT * position, mRingPaint);
        }
    }
}
