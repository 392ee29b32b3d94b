package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.weiju.R;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.cynonex.weiju.utils.AppConfig;

import java.util.ArrayList;

/**
 * Compound view for the repair description: the text, and up to four pictures of the damage.
 * The add button opens the picture picker from the hosting fragment for request 1; the fragment
 * hands the chosen paths back through addPicPath.
 */
public class RepairSubmitDesc extends RelativeLayout implements View.OnClickListener {

    /** Pictures a repair can carry: RepairTask keeps four. */
    private static final int MAX_PICS = 4;

    private EditText mDescEdit;
    private LinearLayout mPicsLayout;
    private ImageView mAddImageView;

    private BaseActivity mActivity;
    private Fragment mFragment;

    private final ArrayList<String> mPicPaths = new ArrayList<String>();

    public RepairSubmitDesc(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_submit_desc, this);
    }

    public RepairSubmitDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_submit_desc, this);
    }

    public RepairSubmitDesc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_submit_desc, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDescEdit = (EditText) findViewById(R.id.life_repair_submit_desc_edi);
        mPicsLayout = (LinearLayout) findViewById(R.id.life_repair_submit_desc_pics);
        mAddImageView = (ImageView) findViewById(R.id.life_repair_submit_desc_add);
        // 258 opens the picker
        mAddImageView.setTag(258);
        mAddImageView.setOnClickListener(this);
    }

    /**
     * The picker is started from the fragment, so its result comes back to the fragment's
     * onActivityResult.
     */
    public void setContext(BaseActivity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 258:
                Intent intent = new Intent(mActivity, AlbumSelectedActivity.class);
                mFragment.startActivityForResult(intent, 1);
                if (AppConfig.isTransitionEnabled()) {
                    mActivity.overridePendingTransition(R.anim.a1, R.anim.a2);
                }
                break;
            default:
                break;
        }
    }

    public String getRepairDesc() {
        return mDescEdit.getText().toString();
    }

    /**
     * Adds a picked picture and shows it. Pictures beyond the fourth are dropped, and the add
     * button goes once four are there.
     */
    public void addPicPath(String path) {
        if (mPicPaths.size() >= MAX_PICS || mPicPaths.contains(path)) {
            return;
        }
        mPicPaths.add(path);
        ImageView picView = (ImageView) mPicsLayout.getChildAt(mPicPaths.size() - 1);
        picView.setVisibility(View.VISIBLE);
        ImageLoader2.display("file://" + path, picView, ImageLoader2.ImageType.IMAGE);
        if (mPicPaths.size() >= MAX_PICS) {
            mAddImageView.setVisibility(View.GONE);
        }
    }

    public ArrayList<String> getPicPaths() {
        return mPicPaths;
    }
}
