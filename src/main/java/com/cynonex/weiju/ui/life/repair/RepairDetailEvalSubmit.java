/*
 * Compound view that inflates its layout into itself and, once inflated, tags the three level
 * views 1 to 3 and the button 277, so one click handler serves them all. The chosen level lives in
 * mStar, which taps change and submit reads; the comment stays in the edit text. Before submit the
 * host must call setActivity, whose activity supplies the loader manager and the toast context,
 * and updateDatas, which supplies the repair id. A finished request hides the loading indicator,
 * then either reports to the listener or toasts the server's message.
 */
package com.cynonex.weiju.ui.life.repair;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.RepairTask;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Rating form of a finished repair: one of the three levels RepairDetailEvalResult shows (1 good,
 * 2 fair, 3 poor) and a comment. Submit sends them with RepairTask 424; once the server takes
 * them the listener gets the level and text.
 */
public class RepairDetailEvalSubmit extends LinearLayout implements View.OnClickListener {

    /**
     * Told of a rating the server has taken.
     */
    public interface EvalSubmitListener {
        /**
         * star is 1 to 3; text is the comment as it reads when the server's answer arrives.
         */
        void onSubmit(int star, String text);
    }

    private TextView[] mStarViews;
    private EditText mEvalText;
    private Button mSubmitButton;

    private Activity mActivity;
    private EvalSubmitListener mListener;
    private long mRepairId;
    /**
     * 0 means no level is chosen; otherwise it is 1 to 3, matching the view tags.
     */
    private int mStar;

    public RepairDetailEvalSubmit(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_detail_eval_submit, this);
    }

    public RepairDetailEvalSubmit(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_detail_eval_submit, this);
    }

    public RepairDetailEvalSubmit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_detail_eval_submit, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mStarViews = new TextView[] {
                (TextView) findViewById(R.id.life_repair_detail_eval_submit_star1),
                (TextView) findViewById(R.id.life_repair_detail_eval_submit_star2),
                (TextView) findViewById(R.id.life_repair_detail_eval_submit_star3)
        };
        mEvalText = (EditText) findViewById(R.id.life_repair_detail_eval_submit_text);
        mSubmitButton = (Button) findViewById(R.id.life_repair_detail_eval_submit_button);

        // Tags 1..3 are the levels, 277 submits.
        for (int i = 0; i < mStarViews.length; i++) {
            mStarViews[i].setTag(i + 1);
            mStarViews[i].setOnClickListener(this);
        }
        mSubmitButton.setTag(277);
        mSubmitButton.setOnClickListener(this);
        // No view has tag 0, so every level starts faded and submit refuses until one is tapped.
        selectStar(0);
    }

    /**
     * The loader runs on this activity's loader manager.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setEvalSubmitListener(EvalSubmitListener listener) {
        mListener = listener;
    }

    /**
     * Takes the record to rate. The form starts empty.
     */
    public void updateDatas(RepairRecord repairRecord) {
        mRepairId = repairRecord.getRepairId();
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        if (277 == tag) {
            submit();
        } else {
            // Any tag other than 277 is one of the level tags 1 to 3.
            selectStar(tag);
        }
    }

    private void selectStar(int star) {
        mStar = star;
        // The chosen level shows in full colour, the others faded.
        for (int i = 0; i < mStarViews.length; i++) {
            // Example: star 2 gives the second view alpha 1 and the first and third 0.4; star 0
            // fades all three.
            mStarViews[i].setAlpha(i + 1 == star ? 1f : 0.4f);
        }
    }

    final void submit() {
        // Nothing is sent without a level, while an empty comment is allowed.
        if (mStar == 0) {
            ToastUtils.show(mActivity, R.string.life_repair_eval_choose);
            return;
        }
        Bundle args = new Bundle();
        args.putLong("extra.repair.eval.repairid", mRepairId);
        args.putInt("extra.repair.eval.repairstar", mStar);
        args.putString("extra.repair.eval.repaircomment", mEvalText.getText().toString());
        // Destroying first makes a repeated submit create a new RepairTask with these args;
        // initLoader would otherwise reuse the existing loader.
        mActivity.getLoaderManager().destroyLoader(424);
        mActivity.getLoaderManager().initLoader(424, args, mLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The loading indicator under id 424 shows only when a new loader is made, and
            // onLoadFinished hides it again.
            LoaderUtils.showLoading(mActivity, 424);
            return new RepairTask(mActivity, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            mActivity.getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(424);
            if (result.isValid()) {
                if (mListener != null) {
                    // mStar and the text are read when the answer comes, so edits made while the
                    // request ran are what the listener receives.
                    mListener.onSubmit(mStar, mEvalText.getText().toString());
                }
            } else {
                // On failure the level and comment stay as they were, so the user can submit
                // again.
                ToastUtils.show(mActivity, result.getUserMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };
}
