/*
 * Shows one repair record, chosen by the id in the fragment arguments, through title, contents,
 * result, evaluation and urge sub-views. Each resume and each pull-to-refresh restarts the server
 * query. A valid, non-empty answer is stored and pushed into the sub-views. Any other answer shows
 * the server message and falls back to the database query. Image taps and the urge button go
 * through one click listener that routes by view tag, and the urge request runs as its own loader
 * behind a loading indicator. All three loaders run on the activity's LoaderManager and share one
 * callbacks object, which builds a RepairTask from the args bundle and handles the result
 * according to the loader id.
 */
package com.cynonex.weiju.ui.life.repair;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.stats.ClearTarget;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.RepairTask;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshScrollView;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;

public class RepairDetailFragment extends Fragment {
    /**
     * RepairActivity compares its tag extra with this value and also registers the fragment under
     * it.
     */
    public final static String TAG = RepairDetailFragment.class.getCanonicalName();

    PullToRefreshScrollView mPullToRefreshScrollView;
    private RepairDetailTitle mDetailTitle;
    private RepairDetailContents mDetailContents;
    private RepairDetailResult mDetailResult;
    RepairDetailEvalSubmit mDetailEvalSubmit;
    RepairDetailEvalResult mDetailEvalResult;
    private Button mDetailUrge;

    /**
     * This stays null until a load succeeds, so image taps before then do nothing.
     */
    RepairRecord mCurrentRecord;
    /**
     * The id is read from the arguments in onCreateView; getLong gives 0 when the key is absent.
     */
    long mRepairId;

    private PullToRefreshBase.OnRefreshListener<ScrollView> mRefreshListener =
            new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    loadDetailsFromServer();
                }
            };

    // click tags: 275 = description image, 608 = urge button
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((Integer) view.getTag()) {
                case 275:
                    if (mCurrentRecord != null) {
                        // The position is the tapped image's fixed slot, and the list below keeps
                        // the non-empty URLs in slot order. With all four images present, tapping
                        // slot 2 opens the list at index 2.
                        int position = (Integer) view.getTag(R.id.tag_first);
                        ArrayList<String> urls = new ArrayList<String>();
                        if (!TextUtils.isEmpty(mCurrentRecord.getDescImage0())) {
                            urls.add(mCurrentRecord.getDescImage0());
                        }
                        if (!TextUtils.isEmpty(mCurrentRecord.getDescImage1())) {
                            urls.add(mCurrentRecord.getDescImage1());
                        }
                        if (!TextUtils.isEmpty(mCurrentRecord.getDescImage2())) {
                            urls.add(mCurrentRecord.getDescImage2());
                        }
                        if (!TextUtils.isEmpty(mCurrentRecord.getDescImage3())) {
                            urls.add(mCurrentRecord.getDescImage3());
                        }

                        WeijuApplication.getInstance().openImageList(urls, urls, position);
                    }
                    break;
                case 608:
                    PageTracker.getInstance().addTarget(ClearTarget.UrgeTarget.urge);
                    Bundle args = new Bundle();
                    args.putLong("extra.repair.urge.repairid", mRepairId);
                    // initLoader on an id that already exists reuses the old loader and ignores
                    // the new args. Destroying it first makes each tap start a fresh request.
                    getActivity().getLoaderManager().destroyLoader(425);
                    getActivity().getLoaderManager().initLoader(425, args, mLoaderCallbacks);

                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.life_repair_detail_fragment, container, false);
        mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.life_repair_detail_scroller);
        mDetailTitle = (RepairDetailTitle) rootView.findViewById(R.id.life_repair_detail_title);
        mDetailContents = (RepairDetailContents) rootView.findViewById(R.id.life_repair_detail_contents);
        mDetailResult = (RepairDetailResult) rootView.findViewById(R.id.life_repair_detail_result);
        mDetailEvalSubmit = (RepairDetailEvalSubmit) rootView.findViewById(R.id.life_repair_detail_eval_submit);
        mDetailEvalResult = (RepairDetailEvalResult) rootView.findViewById(R.id.life_repair_detail_eval_result);
        mDetailUrge = (Button) rootView.findViewById(R.id.life_repair_detail_urge);

        mRepairId = getArguments().getLong("com.cynonex.weiju.repair.record.id");

        mDetailEvalSubmit.setActivity(getActivity());
        mDetailEvalSubmit.setEvalSubmitListener(mEvalSubmitListener);

        // The tags set here have to match the cases in mClickListener.
        mDetailContents.setImageClickListener(275, mClickListener);
        mDetailUrge.setTag(608);
        mDetailUrge.setOnClickListener(mClickListener);
        mPullToRefreshScrollView.setOnRefreshListener(mRefreshListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.getInstance().onFragmentResume();
        // Querying on every resume means that returning to this screen refreshes the record.
        loadDetailsFromServer();
    }

    @Override
    public void onPause() {
        PageTracker.getInstance().onFragmentPause();
        super.onPause();
    }

    // loader ids: 422 = query from DB, 423 = query from server, 425 = urge
    final void loadDetailsFromServer() {
        // Both query loaders pass the record id under the same key and differ only by loader id.
        Bundle args = new Bundle();
        args.putLong("extra.repair.query.id", mRepairId);
        getActivity().getLoaderManager().destroyLoader(423);
        getActivity().getLoaderManager().initLoader(423, args, mLoaderCallbacks);
    }

    final void loadDetailsFromDB() {
        Bundle args = new Bundle();
        args.putLong("extra.repair.query.id", mRepairId);
        getActivity().getLoaderManager().destroyLoader(422);
        getActivity().getLoaderManager().initLoader(422, args, mLoaderCallbacks);
    }

    public void updateDatas(RepairRecord repairRecord) {
        // Below status 3 the urge button is shown and both evaluation views are hidden. From
        // status 3 upward the urge button is hidden and the evaluation result is shown if a star
        // level above 0 exists. Otherwise the submit form is shown, so status 3 with 0 stars shows
        // the form.
        int status = repairRecord.getStatus();
        mDetailTitle.setVisibility(View.VISIBLE);
        mDetailTitle.updateDatas(repairRecord);
        mDetailContents.setVisibility(View.VISIBLE);
        mDetailContents.updateDatas(repairRecord);
        mDetailResult.setVisibility(View.VISIBLE);
        mDetailResult.updateDatas(repairRecord);
        if (status < 3) {
            mDetailEvalSubmit.setVisibility(View.GONE);
            mDetailEvalResult.setVisibility(View.GONE);
            mDetailUrge.setVisibility(View.VISIBLE);
        } else {
            int evalStar = repairRecord.getEvalStar();
            if (evalStar > 0) {
                mDetailEvalSubmit.setVisibility(View.GONE);
                mDetailEvalResult.setVisibility(View.VISIBLE);
                mDetailEvalResult.updateDatas(repairRecord);
            } else {
                mDetailEvalSubmit.setVisibility(View.VISIBLE);
                mDetailEvalResult.setVisibility(View.GONE);
                mDetailEvalSubmit.updateDatas(repairRecord);
            }
            mDetailUrge.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the result view at once with the submitted values, then re-queries the server so
     * the shown record matches what was stored.
     */
    private RepairDetailEvalSubmit.EvalSubmitListener mEvalSubmitListener =
            new RepairDetailEvalSubmit.EvalSubmitListener() {
        @Override
        public void onSubmit(int evalStar, String evalText) {
            mDetailEvalSubmit.setVisibility(View.GONE);
            mDetailEvalResult.setVisibility(View.VISIBLE);
            mDetailEvalResult.updateDatas(evalStar, evalText);
            loadDetailsFromServer();
        }
    };

    LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Only the urge request shows a loading indicator, and it is hidden again when id 425
            // finishes.
            if (id == 425) {
                LoaderUtils.showLoading(getActivity(), 425);
            }
            return new RepairTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            if (getActivity() != null) {
                int id = loader.getId();
                // The finished loader is destroyed so that a kept loader cannot deliver the same
                // result again.
                getActivity().getLoaderManager().destroyLoader(id);
                if (id == 422) {
                    if (result.isValid()) {
                        mCurrentRecord = ((RepairTask) loader).getRecords().get(0);
                        updateDatas(mCurrentRecord);
                    }
                } else if (id == 423) {
                    // The pull-to-refresh indicator is stopped on every server result, whether it
                    // succeeded or not.
                    mPullToRefreshScrollView.onRefreshComplete();

                    RepairTask task = (RepairTask) loader;
                    // The database fallback runs under id 422, which shows nothing on failure and
                    // starts no further query, so a failure cannot loop.
                    if (result.isValid() && task.getRecords().size() > 0) {
                        mCurrentRecord = ((RepairTask) loader).getRecords().get(0);
                        updateDatas(mCurrentRecord);
                        ToastUtils.show(getActivity(), R.string.life_repair_detail_query_success);
                    } else {
                        ToastUtils.show(getActivity(), result.getUserMessage());
                        loadDetailsFromDB();
                    }
                } else if (id == 425) {
                    LoaderUtils.hideLoading(425);

                    if (result.isValid()) {
                        ToastUtils.show(getActivity(), R.string.life_repair_urge_success);
                    } else {
                        ToastUtils.show(getActivity(), result.getUserMessage());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };


}
