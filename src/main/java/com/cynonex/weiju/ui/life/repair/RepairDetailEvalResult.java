/*
 * Shows a submitted evaluation: a star level rendered as a labelled, coloured badge, plus the
 * evaluation text tinted to match. It can be filled from a RepairRecord or from raw values.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;

public class RepairDetailEvalResult extends LinearLayout {
    private TextView mEvalStar;
    private TextView mEvalText;

    public RepairDetailEvalResult(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_detail_eval_result, this);
    }


    public RepairDetailEvalResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_detail_eval_result, this);
    }

    public RepairDetailEvalResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_detail_eval_result, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mEvalStar = (TextView) findViewById(R.id.life_repair_detail_eval_result_star);
        mEvalText = (TextView) findViewById(R.id.life_repair_detail_eval_result_text);
    }

    /**
     * The raw-value overload lets the fragment show a just-submitted evaluation before the server
     * copy has been reloaded.
     */
    public void updateDatas(RepairRecord repairRecord) {
        updateDatas(repairRecord.getEvalStar(), repairRecord.getEvalText());
    }
    
    public void updateDatas(int evalStar, String evalText) {
        // Levels 1 and 2 each have their own label, background and colour, and every level of 3 or
        // more shares the third set, so 5 looks the same as 3. A level of 0 or less changes none
        // of them but still sets the text.
        if (evalStar == 1) {
            mEvalStar.setText(R.string.life_repair_state1);
            mEvalStar.setBackgroundResource(R.drawable.bg_life_repair_state_item1);
            mEvalText.setTextColor(getResources().getColor(R.color.life_repair_detail_state1));
        } else if (evalStar == 2) {
            mEvalStar.setText(R.string.life_repair_state2);
            mEvalStar.setBackgroundResource(R.drawable.bg_life_repair_state_item2);
            mEvalText.setTextColor(getResources().getColor(R.color.life_repair_detail_state2));
        } else if (evalStar >= 3) {
            mEvalStar.setText(R.string.life_repair_state3);
            mEvalStar.setBackgroundResource(R.drawable.bg_life_repair_state_item3);
            mEvalText.setTextColor(getResources().getColor(R.color.life_repair_detail_state3));
        }
        mEvalText.setText(evalText);
    }
}
