/*
 * Shows the repair result text from a record. When the result is null or empty it shows a
 * placeholder string in a different colour instead.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;

public class RepairDetailResult extends LinearLayout {
    private TextView mResultText;

    public RepairDetailResult(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_detail_result, this);
    }

    public RepairDetailResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_detail_result, this);
    }

    public RepairDetailResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_detail_result, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mResultText = (TextView) findViewById(R.id.life_repair_detail_result_text);
    }

    /**
     * Both the text and the colour are set in each branch because the view is refilled whenever
     * the record reloads, and a later empty result must not keep the earlier colour.
     */
    public void updateDatas(RepairRecord repairRecord) {
        String result = repairRecord.getRepairResult();
        if (result != null && !result.isEmpty()) {
            mResultText.setText(result);
            mResultText.setTextColor(getResources().getColor(R.color.life_repair_detail_circle_none_h));
        } else {
            mResultText.setText(R.string.life_repair_detail_result_none);
            mResultText.setTextColor(getResources().getColor(R.color.life_repair_detail_content_text));
        }
    }
}
