/*
 * Draws a translucent black layer over its whole area and a bitmap placed in a rectangle set by
 * centerX, centerY, width and height, then lets its children draw on top. The setters return this
 * so a caller can chain them before adding the view; they do not call invalidate, so values
 * changed after the first draw appear only on a later redraw.
 */
package com.cynonex.weiju.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;

/**
 * 引导图控件实现
 */
public class ShowcaseView extends RelativeLayout{  
	private Bitmap bitmap;  
	private Paint paint ; 
	
	private int centerX;
	private int centerY;
	private int width;
	private int height;
	 
	protected ShowcaseView(Context context) {  
	    this(context, null);  
	}  
	   
	protected ShowcaseView(Context context, AttributeSet attrs) {  
	    super(context, attrs);  
	    initPaint();  
	}  
	   
	public ShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {  
	    super(context, attrs, defStyleAttr);   
	    initPaint();  
	}  
	  
	/**
	 * Decodes the showcase drawable once per instance and prepares a paint with the XOR transfer
	 * mode, used when that bitmap is drawn over the dark layer.
	 */
	private void initPaint() {  
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.showcase);  
	    PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);  
	    paint = new Paint();  
	    paint.setColor(0xFFFFFF);  
	    paint.setAlpha(0xFF);  
	    paint.setXfermode(pdMode);  
	    paint.setAntiAlias(true); 		      
	}  

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	int color = 0xCC000000;
    	canvas.drawColor(color);
    	// The rectangle spans width by height around the center: with centerX 300, centerY 200,
    	// width 120 and height 80 it runs from (240,160) to (360,240). Integer halving drops a
    	// pixel from odd sizes.
    	canvas.drawBitmap(bitmap, null,  
    	        new RectF(centerX - (width/2), centerY - (height/2), centerX + (width/2), centerY + (height/2)), paint);  
    	// Children are drawn after the overlay so they stay visible above it.
    	super.dispatchDraw(canvas); 
    }  

	public ShowcaseView setCenterX(int centerX) {
		this.centerX = centerX;
		return this;
	}
	
	public ShowcaseView setCenterY(int centerY) {
		this.centerY = centerY;
		return this;
	}
	
	public ShowcaseView setWidth(int width) {
		this.width = width;
		return this;
	}
	
	public ShowcaseView setHeight(int height) {
		this.height = height;
		return this;
	}
	
}
