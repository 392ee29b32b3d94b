/*
 * Shows a bill summary as a multi-segment ring plus a completion icon. Each constructor inflates
 * the ring layout into this view and then looks up its two children, so updateData can be called
 * any time after construction. updateData turns the summary's items into parallel value and color
 * arrays for the ring, and shows or hides the icon based on the paid and total counts.
 */
package com.cynonex.weiju.ui.life.bill;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;
import com.cynonex.weiju.data.BillSummary;
import com.cynonex.weiju.ui.widget.count.CountRingBill;
import com.cynonex.weiju.utils.ColorUtils;

public class BillRingContent extends RelativeLayout{

    private CountRingBill mCountRingBill;

    private ImageView mDoneIc;

    public BillRingContent(Context context) {
        super(context);
        // Inflating must happen before initViews, because the lookups search this view's children
        // and would find nothing beforehand.
        inflate(context, R.layout.life_bill_ring_content, this);
        initViews();
    }

    public BillRingContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_bill_ring_content, this);
        initViews();
    }

    public BillRingContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.life_bill_ring_content, this);
        initViews();
    }

    private void initViews(){
        mCountRingBill = (CountRingBill) findViewById(R.id.life_bill_content_ring);
        mDoneIc = (ImageView) findViewById(R.id.life_bill_content_done_ic);
    }


    public void updateData(BillSummary.BillSummaryData billSummaryData,boolean animationable){
        // A null summary or a null item list leaves the ring and the icon exactly as they were.
        if(billSummaryData == null || billSummaryData.items == null){
            return;
        }
        double[] datas = new double[billSummaryData.items.size()];
        int[] colors = new int[billSummaryData.items.size()];

        for(int i=0;i<billSummaryData.items.size();i++){
            // Each value passes through float before being stored as a double.
            datas[i] = billSummaryData.items.get(i).getValue().floatValue();
            // The index links value and color: item 0 gets the ColorUtils color for 0, item 1 the
            // color for 1, and so on.
            colors[i] = getResources().getColor(ColorUtils.getColorRes(i));
        }


        mCountRingBill.updateDatas(datas,colors,animationable);

        // For example, 3 paid out of 5 hides the icon, while 5 out of 5 (or more paid than total)
        // shows it.
        if(billSummaryData.summary.getPaidCount() < billSummaryData.summary.getTotalCount()){
            mDoneIc.setVisibility(GONE);
        }
        else{
            mDoneIc.setVisibility(VISIBLE);
        }
    }
}
