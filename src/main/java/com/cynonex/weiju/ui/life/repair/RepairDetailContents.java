/*
 * A compound view that inflates its own layout and fills it from a RepairRecord: type,
 * description, address and phone text, up to four description images, and the worker name and
 * phone rows. An image whose URL is null or empty is hidden, and every other image is loaded
 * through ImageLoader2 as an album image. setImageClickListener gives all four images one shared
 * tag plus their slot number, so a single listener can tell which one was tapped. The child views
 * are bound in onFinishInflate, and updateDatas relies on that binding.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.task.ImageLoader2;

public class RepairDetailContents extends LinearLayout {
    private TextView mTypeText;
    private TextView mDescText;
    private ImageView mDescImg0;
    private ImageView mDescImg1;
    private ImageView mDescImg2;
    private ImageView mDescImg3;
    private TextView mAddrText;
    private TextView mPhoneText;
    private View mWorkmanNameContent;
    private TextView mWorkmanNameText;
    private View mWorkmanPhoneContent;
    private TextView mWorkmanPhoneText;

    /**
     * Each constructor inflates the same layout with this view as the parent, so the layout's
     * views become its children.
     */
    public RepairDetailContents(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_detail_contents, this);
    }


    public RepairDetailContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_detail_contents, this);
    }

    public RepairDetailContents(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_detail_contents, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTypeText = (TextView) findViewById(R.id.life_repair_detail_contents_type);
        mDescText = (TextView) findViewById(R.id.life_repair_detail_contents_desc);
        mDescImg0 = (ImageView) findViewById(R.id.life_repair_detail_contents_desc_img0);
        mDescImg1 = (ImageView) findViewById(R.id.life_repair_detail_contents_desc_img1);
        mDescImg2 = (ImageView) findViewById(R.id.life_repair_detail_contents_desc_img2);
        mDescImg3 = (ImageView) findViewById(R.id.life_repair_detail_contents_desc_img3);
        mAddrText = (TextView) findViewById(R.id.life_repair_detail_contents_addr);
        mPhoneText = (TextView) findViewById(R.id.life_repair_detail_contents_phone);
        mWorkmanNameText = (TextView) findViewById(R.id.life_repair_detail_contents_workman_name);
        mWorkmanPhoneText = (TextView) findViewById(R.id.life_repair_detail_contents_workman_phone);
        mWorkmanNameContent = findViewById(R.id.life_repair_detail_contents_workman_name_content);
        mWorkmanPhoneContent = findViewById(R.id.life_repair_detail_contents_workman_phone_content);
    }

    /**
     * Every image gets the same caller-chosen tag for routing, plus its fixed slot 0 to 3 under
     * tag_first. The slot does not change when earlier slots are hidden.
     */
    public void setImageClickListener(int tag, OnClickListener listener) {
        mDescImg0.setTag(tag);
        mDescImg0.setTag(R.id.tag_first, 0);
        mDescImg0.setOnClickListener(listener);

        mDescImg1.setTag(tag);
        mDescImg1.setTag(R.id.tag_first, 1);
        mDescImg1.setOnClickListener(listener);

        mDescImg2.setTag(tag);
        mDescImg2.setTag(R.id.tag_first, 2);
        mDescImg2.setOnClickListener(listener);

        mDescImg3.setTag(tag);
        mDescImg3.setTag(R.id.tag_first, 3);
        mDescImg3.setOnClickListener(listener);
    }

    /**
     * This can run again for each newly loaded record, so every branch sets the visibility both
     * ways instead of assuming the starting state.
     */
    public void updateDatas(RepairRecord repairRecord) {
        // A null value from the record shows as empty text.
        mTypeText.setText(repairRecord.getTypeName());
        mDescText.setText(repairRecord.getDescription());
        mAddrText.setText(repairRecord.getAddress());
        mPhoneText.setText(repairRecord.getPhone());

        String descImg0 = repairRecord.getDescImage0();

        // TextUtils.isEmpty treats null and "" alike. GONE also frees the image's space in the
        // layout, so the visible images close up.
        if (TextUtils.isEmpty(descImg0)) {
            mDescImg0.setVisibility(View.GONE);
        } else {
            mDescImg0.setVisibility(View.VISIBLE);
            ImageLoader2.display(descImg0, mDescImg0, ImageLoader2.ImageType.ALBUM);
        }

        String descImg1 = repairRecord.getDescImage1();

        if (TextUtils.isEmpty(descImg1)) {
            mDescImg1.setVisibility(View.GONE);
        } else {
            mDescImg1.setVisibility(View.VISIBLE);
            ImageLoader2.display(descImg1, mDescImg1, ImageLoader2.ImageType.ALBUM);
        }

        String descImg2 = repairRecord.getDescImage2();

        if (TextUtils.isEmpty(descImg2)) {
            mDescImg2.setVisibility(View.GONE);
        } else {
            mDescImg2.setVisibility(View.VISIBLE);
            ImageLoader2.display(descImg2, mDescImg2, ImageLoader2.ImageType.ALBUM);
        }

        String descImg3 = repairRecord.getDescImage3();

        if (TextUtils.isEmpty(descImg3)) {
            mDescImg3.setVisibility(View.GONE);
        } else {
            mDescImg3.setVisibility(View.VISIBLE);
            ImageLoader2.display(descImg3, mDescImg3, ImageLoader2.ImageType.ALBUM);
        }

        String workmanName = repairRecord.getWorkerName();
        // The whole row view is hidden, not just the text, so the row's label also disappears when
        // no worker is set.
        if (workmanName == null || workmanName.isEmpty()) {
            mWorkmanNameContent.setVisibility(View.GONE);
        } else {
            mWorkmanNameContent.setVisibility(View.VISIBLE);
            mWorkmanNameText.setText(workmanName);
        }
        String workmanPhone = repairRecord.getWorkerPhone();
        if (workmanPhone == null || workmanPhone.isEmpty()) {
            mWorkmanPhoneContent.setVisibility(View.GONE);
        } else {
            mWorkmanPhoneContent.setVisibility(View.VISIBLE);
            mWorkmanPhoneText.setText(workmanPhone);
        }
    }


}
