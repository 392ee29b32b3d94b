/*
 * Draws the view's drawable clipped to a circle, with a stroked ring around it. onDraw finds the
 * largest square inside the padding and calls renderBitmap only when the cached bitmap is missing,
 * has a different size, or came from another drawable. It then paints that bitmap through a shader
 * on mBitmapPaint. setImageDrawable and invalidateDrawable clear mBitmapDrawable, so the next
 * onDraw renders the bitmap again.
 */
package com.cynonex.weiju.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynonex.weiju.R;

/**
 * ImageView drawn as a circle with a border ring. Any drawable works, a plain colour too: it is
 * centre-cropped into the square that holds the circle.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    /**
     * Cached size-by-size rendering of the drawable, plus the drawable it came from; a null
     * mBitmapDrawable forces onDraw to render again.
     */
    private Bitmap mBitmap;
    private Drawable mBitmapDrawable;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Two density-independent pixels, e.g. 6 px at density 3; onDraw also uses it to pull the
        // circle in by half a stroke so the ring stays inside the square.
        mBorderWidth = 2f * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(getResources().getColor(R.color.widget_circle_border));
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Side of the largest square inside the padding: a 200x120 view with no padding gives 120
        // and a radius of 60; nothing, not even the ring, is drawn when this is zero or less.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        if (drawable != null) {
            if (mBitmap == null || mBitmap.getWidth() != size || mBitmapDrawable != drawable) {
                renderBitmap(drawable, size);
            }
            canvas.save();
            // The shader reads bitmap coordinates from the canvas origin, so the origin moves to
            // the square's top-left corner where the bitmap's (0,0) must land.
            canvas.translate(cx - radius, cy - radius);
            canvas.drawCircle(radius, radius, radius - mBorderWidth / 2f, mBitmapPaint);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable object may be reused with new content (e.g. a loader's placeholder), so the
        // cached circle is always rebuilt.
        mBitmapDrawable = null;
        invalidate();
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // The drawable's content changed (state, level, frame), so the cached circle is stale.
        if (dr == getDrawable()) {
            mBitmapDrawable = null;
        }
        super.invalidateDrawable(dr);
    }

    private void renderBitmap(Drawable drawable, int size) {
        mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            // Centre-crop: the larger scale makes both sides cover the square. With size 100 and a
            // 200x100 drawable, scale is 1, and bounds -50..150 by 0..100 crop 50 px off each
            // side.
            float scale = Math.max(size / (float) w, size / (float) h);
            int sw = Math.round(w * scale);
            int sh = Math.round(h * scale);
            drawable.setBounds((size - sw) / 2, (size - sh) / 2, (size - sw) / 2 + sw, (size - sh) / 2 + sh);
        } else {
            // A drawable with no intrinsic size, such as a plain colour, reports -1 and simply
            // fills the square.
            drawable.setBounds(0, 0, size, size);
        }
        drawable.draw(canvas);
        // CLAMP only matters outside the bitmap, which the inset circle never reaches.
        mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mBitmapDrawable = drawable;
    }
}
