/*
 * Fills a compound header view with one repair order's number, times and status. Each constructor
 * inflates the header layout into this LinearLayout. onFinishInflate then looks up the child
 * views, and updateDatas writes a RepairRecord into them, choosing the icon, border colour, texts
 * and visibility from the record's integer status. updateDatas uses the fields that
 * onFinishInflate assigns, so it can only be called after that callback.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.ui.widget.CircleImageView;
import com.cynonex.weiju.utils.ImageResources;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.RepairStateText;

public class RepairDetailTitle extends LinearLayout {
    /**
     * Kept from the constructor for the string lookups in updateDatas.
     */
    private Context mContext;

    private TextView mAcceptTimeText;
    private TextView mNumberText;
    private TextView mStateDetail;
    private CircleImageView mStateImg;
    private ImageView mStateDoneIc;
    private TextView mStateText;
    private TextView mSubmitTimeText;

    public RepairDetailTitle(Context context) {
        super(context);
        this.mContext = context;
        // Passing this as the root attaches the layout's children directly to this view.
        inflate(context, R.layout.life_repair_detail_title, this);
    }

    public RepairDetailTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflate(context, R.layout.life_repair_detail_title, this);
    }

    public RepairDetailTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        inflate(context, R.layout.life_repair_detail_title, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found here rather than in the constructors, so until this callback
        // runs every one of these fields is null.
        mStateImg = (CircleImageView) findViewById(R.id.life_repair_detail_title_state_img);
        mStateText = (TextView) findViewById(R.id.life_repair_detail_title_state_text);
        mNumberText = (TextView) findViewById(R.id.life_repair_detail_title_number);
        mSubmitTimeText = (TextView) findViewById(R.id.life_repair_detail_title_submit_time);
        mAcceptTimeText = (TextView) findViewById(R.id.life_repair_detail_title_accept_time);
        mStateDetail = (TextView) findViewById(R.id.life_repair_detail_title_state_detail);
        mStateDoneIc = (ImageView) findViewById(R.id.life_repair_detail_title_done_ic);
    }

    public void updateDatas(RepairRecord record) {
        // 设置维修数据
        // 维修单数据
        mNumberText.setText(mContext.getString(R.string.life_repair_detail_number) + record.getRepairId());
        mSubmitTimeText.setText(mContext.getString(R.string.life_repair_detail_submit_time)
                + TimeUtils.formatFullTime(record.getSubmitTime().longValue()));
        // The status is unboxed here, and the submit and accept times are unboxed nearby, so all
        // three must be non-null; the accept time is read even when status 0 later hides it.
        final int state = record.getStatus().intValue();
        // Only status 3 shows the done icon; every other value hides it with GONE, so it takes no
        // layout space.
        if (state == 3) {
            // 完成
            mStateDoneIc.setVisibility(View.VISIBLE);
        } else {
            mStateDoneIc.setVisibility(View.GONE);
        }
        // The icon and the border colour are both looked up from the same status, so they stay in
        // step.
        mStateImg.setImageResource(ImageResources.getStateRes(state));
        mStateImg.setBorderColor(getResources().getColor(ImageResources.getStateBorderColor(state)));
        mStateText.setText(RepairStateText.getStateText(state));
        // 显示维修单状态文字
        mStateDetail.setText(RepairStateText.getStateDetail(state));
        mStateDetail.setTextColor(getResources().getColor(ImageResources.getStateRes(state)));
        mAcceptTimeText.setText(mContext.getString(R.string.life_repair_detail_accept_time)
                + TimeUtils.formatFullTime(record.getAcceptTime().longValue()));
        // This runs after the generic detail text is set, so case 3 can overwrite that text with
        // the done label and done time; no other case changes mStateDetail.
        switch (state) {
            // A status outside 0 to 3 matches no case, so the accept time keeps whatever
            // visibility an earlier call left it with.
            case 0:
                mAcceptTimeText.setVisibility(View.GONE);
                break;
            case 1:
                mAcceptTimeText.setVisibility(View.VISIBLE);
                break;
            case 2:
                mAcceptTimeText.setVisibility(View.VISIBLE);
                break;
            case 3:
                mAcceptTimeText.setVisibility(View.VISIBLE);
                mStateDetail
                        .setText(mContext.getString(R.string.life_repair_detail_state_done)
                                + TimeUtils.formatFullTime(record.getDoneTime().longValue()));
                break;
        }

    }
}
