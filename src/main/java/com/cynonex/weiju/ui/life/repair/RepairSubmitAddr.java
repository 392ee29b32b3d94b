/*
 * Compound view that inflates the repair address field into itself and exposes its text, so the
 * submit form can prefill it and read it back.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;

public class RepairSubmitAddr extends RelativeLayout {

    private EditText mReaiAddr;

    public RepairSubmitAddr(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_submit_addr, this);
    }

    public RepairSubmitAddr(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_submit_addr, this);
    }

    public RepairSubmitAddr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_submit_addr, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The EditText is looked up here. setRepairAddr and getRepairAddr therefore work only once
        // onFinishInflate has run, as it does when this view is inflated from a layout.
        mReaiAddr = (EditText) findViewById(R.id.life_repair_submit_addr_edi);
    }

    public void setRepairAddr(String addr) {
        mReaiAddr.setText(addr);
    }

    public String getRepairAddr() {
        // Returns the field's current text, which the submit form sends without checking. An empty
        // field yields an empty string.
        return mReaiAddr.getText().toString();
    }
}
