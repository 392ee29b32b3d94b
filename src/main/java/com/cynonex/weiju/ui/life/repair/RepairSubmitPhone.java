/*
 * Compound view that inflates the contact phone field into itself. The submit form prefills it
 * from the account and requires it to be non-empty.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;

public class RepairSubmitPhone extends RelativeLayout {

    private EditText mReaiPhone;


    public RepairSubmitPhone(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_submit_phone, this);
    }

    public RepairSubmitPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_submit_phone, this);
    }

    public RepairSubmitPhone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_submit_phone, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The EditText is found in onFinishInflate, so setReairPhone and getRepairPhone need that
        // callback to have run, as happens when this view comes from a layout.
        mReaiPhone = (EditText) findViewById(R.id.life_repair_submit_phone_edi);
    }


    public void setReairPhone(String phone) {
        mReaiPhone.setText(phone);
    }

    public String getRepairPhone() {
        // An empty field yields an empty string, which submit rejects with a hint. Only an empty
        // string counts as missing there, so text of spaces alone passes.
        return mReaiPhone.getText().toString();
    }

}
