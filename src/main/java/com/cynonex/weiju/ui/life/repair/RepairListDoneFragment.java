/*
 * Shows the done repair orders in a pull-to-refresh list that is fed by two loaders, both running
 * RepairTask. Each onResume starts loader 419, and when it finishes the callback always chains
 * into loader 421; pulling from the start also starts 421, after a one-second delay. Both loaders
 * end in the same branch. On success it replaces mList with the task's records and notifies
 * mAdapter; on failure it shows the error in mNewMsgTipBar. Tapping a row of item type 1 or 9
 * opens RepairActivity on the detail page for that repair id.
 */
package com.cynonex.weiju.ui.life.repair;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.RepairTask;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshAdapterViewBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshListView;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class RepairListDoneFragment extends Fragment {
    public static final String TAG = RepairListDoneFragment.class.getCanonicalName();

    PullToRefreshAdapterViewBase<ListView> mPullToRefreshBase;
    ListView mListView;
    List<RepairRecord> mList;
    RepairListDoneAdapter mAdapter;
    protected View mEmptyView;
    protected TopTipBar mNewMsgTipBar; // 加载消息时状态显示

    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener= new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only a pull from the start loads data; a pull from the end just closes the refresh
            // indicator.
            PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                // 刷新
                mPullToRefreshBase.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNewData();
                    }
                }, 1000);
            } else {
                // 更多
                onRefreshComplete();
            }
        }

    };

    public static RepairListDoneFragment newInstance() {
        RepairListDoneFragment fragment = new RepairListDoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.life_repair_list_fragment, container, false);
        mPullToRefreshBase = (PullToRefreshListView) root.findViewById(R.id.repair_listview);
        // The plain ListView inside the pull-to-refresh wrapper is what receives the adapter, the
        // empty view and the click listener.
        mListView = mPullToRefreshBase.getRefreshableView();
        mNewMsgTipBar = (TopTipBar) root.findViewById(R.id.tv_unread_new_message_count_tip_bar);
        mEmptyView = root.findViewById(R.id.emptyView);
        ImageView emptyImageView = (ImageView) mEmptyView
                .findViewById(R.id.emptyTipImageView);
        emptyImageView.setImageResource(R.drawable.ic_repair_empty);
        TextView emptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyTipTextView);
        emptyTextView.setText(R.string.life_repair_empty_tip);
        mListView.setBackgroundResource(R.drawable.bg_general_light);
        mListView.setOnItemClickListener(mItemClickListener);
        // The ListView shows the empty tip image and text whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        mPullToRefreshBase.setOnRefreshListener(mListViewOnRefreshListener);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after onCreateView has set mListView, and it takes the
        // activity as its context.
        initData();
    }

    private void initData() {
        mList = new ArrayList<RepairRecord>();
        mAdapter = new RepairListDoneAdapter(this.getActivity(), mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the detail or submit page reloads the list.
        loadOldData();
    }

    private void loadOldData() {
        // A detached fragment has no activity and so no LoaderManager, so loading is skipped.
        if (getActivity() == null) {
            return;
        }
        // initLoader would return an existing loader with the same id, together with its old
        // arguments and result; destroying it first makes onCreateLoader build a new RepairTask.
        getActivity().getLoaderManager().destroyLoader(419);
        Bundle args = new Bundle();
        args.putBoolean("extra.group", true);
        // The activity's LoaderManager is used, so ids 419 and 421 share one id space with any
        // other loaders of that activity.
        getActivity().getLoaderManager().initLoader(419,
                args, mLoaderCallbacks);
    }

    final void loadNewData() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getLoaderManager().destroyLoader(421);
        Bundle args = new Bundle();
        args.putBoolean("extra.group", true);
        getActivity().getLoaderManager().initLoader(421,
                args, mLoaderCallbacks);
    }

    public void onRefreshComplete() {
        mPullToRefreshBase.onRefreshComplete();
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ServiceException>() {

                @Override
                public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
                    // Only id 425 shows the loading indicator; loads 419 and 421 run without it.
                    if (id == 425) {
                        LoaderUtils.showLoading(getActivity(), 425);
                    }
                    // Every id gets a RepairTask built from the arguments passed to initLoader.
                    return new RepairTask(getActivity(), args);
                }

                @Override
                public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
                    if (getActivity() == null) {
                        return;
                    }
                    RepairTask task = (RepairTask) loader;
                    final int loaderId = loader.getId();
                    // The loader is destroyed as soon as its result is read, so each load request
                    // starts a new task.
                    getActivity().getLoaderManager().destroyLoader(loaderId);

                    switch (loaderId) {
                        // Case 421 has no break: it closes the refresh indicator and then falls
                        // through into the same result handling as 419.
                        case 421:
                            onRefreshComplete();
                        case 419:
                            // On success the list is replaced, not appended to; on failure the
                            // rows already shown are kept.
                            if (data.isValid()) {
                                mList.clear();
                                mList.addAll(task.getRecords());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mNewMsgTipBar.setError(data.getUserMessage());
                            }
                            break;
                        default:
                            break;
                    }
                    // Once 419 finishes, whether it succeeded or not, 421 is started. So a resume
                    // gives two loads: 419 fills the list, then 421 replaces it again and closes
                    // the indicator.
                    if (419 == loaderId) {
                        // 再加载最新数据
                        loadNewData();
                    }
                }

                @Override
                public void onLoaderReset(Loader<ServiceException> loader) {
                }
            };
    private AdapterView.OnItemClickListener mItemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows are subtracted so the position becomes an index into mList; with one
            // header, position 3 maps to mList index 2.
            int location = position - mListView.getHeaderViewsCount();
            if (mList.size() > location) {
                RepairRecord record = mList.get(location);
                int status = record.getItemType().intValue();
                // Only item types 1 and 9 open the detail page; a tap on any other row does
                // nothing.
                if (status == 1 || status == 9) {
                    Intent intent = new Intent(getActivity(), RepairActivity.class);
                    intent.putExtra("com.cynonex.weiju.repair.tag", RepairDetailFragment.TAG);
                    Bundle bundle = new Bundle();
                    // The detail page receives only the repair id, wrapped in a nested bundle
                    // under the bundle extra.
                    bundle.putLong("com.cynonex.weiju.repair.record.id", mList.get(location).getRepairId());
                    intent.putExtra("com.cynonex.weiju.repair.bundle", bundle);
                    getActivity().startActivity(intent);
                    if (AppConfig.isTransitionEnabled()) {
                        getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
                    }
                }
            }
        }
    };
}
