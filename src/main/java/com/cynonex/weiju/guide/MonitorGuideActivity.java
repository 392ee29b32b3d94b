/*
 * Shows a one-screen overlay for the monitor module: a dimmed ShowcaseView whose highlight is
 * placed from the column width passed in the starting intent, an arrow lined up with that
 * highlight, and a description. onCreate reads the extra before initShowcase, because both
 * positions are derived from it. A tap on the root view closes the screen, and building the
 * overlay stores false under the monitor guide key in AccountSettings.
 */
package com.cynonex.weiju.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.FontUtils;

/**
 * 监控模块导航页
 */
public class MonitorGuideActivity extends Activity implements View.OnClickListener {
    Typeface  typeface     = FontUtils.getTypeface(FontUtils.FONT_DEFAULT);
    
    /**
     * Pixel width supplied by the caller as the ColumnWidth extra; 0 when absent, which puts the
     * highlight's center at minus the centerX1 dimension, left of the view's edge.
     */
    int columnWidth = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_guide);
        
        Intent intent = getIntent();
        columnWidth = intent.getIntExtra("ColumnWidth", 0);
        
        initShowcase();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void initShowcase() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);
        rootView.setOnClickListener(this);
        
        TextView describeTextView = (TextView)findViewById(R.id.describeTextView);       
        ImageView arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
        
        if(AppConfig.isReleaseChannel()) {
            describeTextView.setTypeface(typeface);
        } 
        
        ShowcaseView showcase = new ShowcaseView(this);
        // The highlight center is measured back from columnWidth: with a width of 360 px and a
        // centerX1 dimension of 60 px, the center lands at x = 300.
        int centerX = columnWidth - getResources().getDimensionPixelSize(R.dimen.monitor_guide_centerX1);
        showcase.setCenterX(centerX)
                .setCenterY(getResources().getDimensionPixelSize(R.dimen.monitor_guide_centerY1))
                .setWidth(getResources().getDimensionPixelSize(R.dimen.monitor_guide_width1))
                .setHeight(getResources().getDimensionPixelSize(R.dimen.monitor_guide_height1));
                
        // Inserted at index 0 so it is drawn beneath the layout's existing children, keeping the
        // text and arrow above the dimmed layer.
        rootView.addView(showcase, 0, params);
        
        RelativeLayout.LayoutParams aparams = (RelativeLayout.LayoutParams)arrowImageView.getLayoutParams();
        // The arrow's left margin follows the same centerX, offset by the arrow dimension, so it
        // stays aligned with the highlight for any column width.
        aparams.leftMargin = centerX - getResources().getDimensionPixelSize(R.dimen.monitor_guide_arrow_left1);
        arrowImageView.setLayoutParams(aparams);
        
        AccountSettings.put(this, "key.monitor.guide.", false);
    }

    /**
     * Registered only on rootView; one tap anywhere on it dismisses the guide.
     */
    @Override
    public void onClick(View v) {
        finish();
        
    }

}
