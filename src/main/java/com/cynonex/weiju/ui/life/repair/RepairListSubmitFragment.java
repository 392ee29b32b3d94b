/*
 * Shows the user's submitted repair records in a pull-to-refresh list and lets the user urge a
 * record or open its detail screen. All network work runs through RepairTask loaders on the
 * activity's LoaderManager, told apart by id. Loader 418 loads the list when the fragment resumes.
 * Loader 420 reloads it after a pull, or right after 418 finishes. Loader 425 sends an urge for
 * one record. Every loader reports back to mLoaderCallbacks, which destroys the finished loader,
 * refills mList, the list the adapter was built over, and chains 418 into 420.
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
import com.cynonex.weiju.stats.ClearTarget;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.RepairTask;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshAdapterViewBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshListView;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RepairListSubmitFragment extends Fragment {

    public static final String TAG = RepairListSubmitFragment.class.getCanonicalName();

    ListView mListView;

    PullToRefreshAdapterViewBase<ListView> mPullToRefreshBase;

    RepairListSubmitAdapter mAdapter;

    /**
     * The adapter is built over this list in initData. The loader callbacks then clear and refill
     * it in place, never reassigning it, and call notifyDataSetChanged on the adapter.
     */
    List<RepairRecord> mList;

    protected View mEmptyView;

    protected TopTipBar mNewMsgTipBar;

    public static RepairListSubmitFragment newInstance() {
        RepairListSubmitFragment fragment = new RepairListSubmitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.life_repair_list_fragment, container, false);
        // The view is cast to PullToRefreshListView, so the layout must use that widget for
        // repair_listview. The inner ListView taken from it gets the adapter, the item clicks and
        // the empty view.
        mPullToRefreshBase = (PullToRefreshListView) view.findViewById(R.id.repair_listview);
        mListView = mPullToRefreshBase.getRefreshableView();
        mNewMsgTipBar = (TopTipBar) view.findViewById(R.id.tv_unread_new_message_count_tip_bar);
        mEmptyView = view.findViewById(R.id.emptyView);

        ImageView mEmptyImage = (ImageView) mEmptyView.findViewById(R.id.emptyTipImageView);
        mEmptyImage.setImageResource(R.drawable.ic_repair_empty);

        TextView mEmptyText = (TextView) mEmptyView.findViewById(R.id.emptyTipTextView);
        mEmptyText.setText(R.string.life_repair_empty_tip);

        mListView.setBackgroundResource(R.drawable.bg_general_light);
        mListView.setOnItemClickListener(mItemClickListener);
        // The empty view shows whenever the adapter has no rows, such as before the first load
        // finishes or when the service returns no records.
        mListView.setEmptyView(mEmptyView);
        mPullToRefreshBase.setOnRefreshListener(mListViewOnRefreshListener);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mListView already exists, and before onResume starts any
        // loader that writes into mList.
        initData();
    }

    private void initData() {
        mList = new ArrayList<RepairRecord>();
        mAdapter = new RepairListSubmitAdapter(getActivity(), mList, mUrgeListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail or submit screen shows fresh
        // records.
        loadOldData();
    }

    private void loadOldData() {
        if (getActivity() == null) {
            return;
        }
        // Destroying first makes initLoader build a new RepairTask from this bundle. Otherwise it
        // would reconnect to an existing loader 418 and its old result.
        getActivity().getLoaderManager().destroyLoader(418);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.group", true);

        getActivity().getLoaderManager().initLoader(418, bundle, mLoaderCallbacks);
    }

    /**
     * Called from the pull-to-refresh handler and again after loader 418 finishes. When loader 420
     * reports back, it also ends the refresh indicator.
     */
    final void loadNewData() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getLoaderManager().destroyLoader(420);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.group", true);
        getActivity().getLoaderManager().initLoader(420, bundle, mLoaderCallbacks);
    }

    private View.OnClickListener mUrgeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The record comes from the clicked view's tag. When the tag is null, the click is
            // ignored and nothing is tracked or sent.
            final RepairRecord record = (RepairRecord) v.getTag();
            if (record != null) {
                PageTracker.getInstance().trackEvent(ClearTarget.RepairEvent.urge);
                Bundle bundle = new Bundle();
                bundle.putLong("extra.repair.urge.repairid", record.getRepairId());
                // The repair id travels in the bundle. Destroying 425 first means a second urge
                // gets a fresh task with its own id.
                getActivity().getLoaderManager().destroyLoader(425);
                getActivity().getLoaderManager().initLoader(425, bundle,
                        mLoaderCallbacks);
            }
        }
    };

    // 刷新
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only a pull from the top reloads. The 1000 ms delay is posted on the list widget, so
            // loadNewData runs on the UI thread a second later. Any other mode ends the refresh at
            // once.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                mPullToRefreshBase.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNewData();
                    }
                }, 1000);
            } else {
                onRefreshComplete();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Click positions count header rows, so the header count is subtracted. With one
            // header, a tap at i = 3 maps to mList index 2. The size check drops taps past the end
            // of the list.
            int position = i - mListView.getHeaderViewsCount();
            if (mList.size() > position) {
                RepairRecord record = mList.get(position);
                // Only repair rows (item type 1 or 9) open the detail screen; taps on date rows
                // do nothing.
                if (record.getItemType().intValue() == 1 || record.getItemType().intValue() == 9) {
                    Intent intent = new Intent(getActivity(), RepairActivity.class);
                    intent.putExtra("com.cynonex.weiju.repair.tag", RepairDetailFragment.TAG);
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.cynonex.weiju.repair.record.id", mList.get(position).getRepairId());
                    intent.putExtra("com.cynonex.weiju.repair.bundle", bundle);
                    getActivity().startActivity(intent);
                    // The custom animation replaces the default transition only when AppConfig
                    // enables transitions.
                    if (AppConfig.isTransitionEnabled()) {
                        getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
                    }
                }
            }
        }
    };

    /**
     * Stops the pull-to-refresh indicator. It is called when loader 420 finishes and for pulls
     * that do not reload.
     */
    public void onRefreshComplete() {
        mPullToRefreshBase.onRefreshComplete();
    }

    LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle bundle) {
            // Only the urge request shows a loading dialog, and it is paired with hideLoading(425)
            // in onLoadFinished.
            if (425 == id) {
                LoaderUtils.showLoading(getActivity(), 425);
            }
            // Every id builds a RepairTask from its bundle. The callbacks below use the loader id,
            // not the task, to tell the results apart.
            return new RepairTask(getActivity(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException serviceException) {
            // A result that arrives after the fragment has left its activity is dropped, since
            // every branch below needs the activity.
            if (null == getActivity()) {
                return;
            }

            RepairTask task = ((RepairTask) loader);
            int loaderId = loader.getId();
            // The loader is destroyed as soon as its result is handled. The same result is then
            // not delivered again, and the next init with this id starts fresh.
            getActivity().getLoaderManager().destroyLoader(loaderId);
            switch (loaderId) {
                // There is no break here: 420 first ends the refresh, then falls through to the
                // 418 branch to replace the list with its records.
                case 420:

                    onRefreshComplete();
                    // 继续执行，同样刷新列表
                case 418:
                    // On failure the current list is kept and the service's message appears in the
                    // tip bar.
                    if (serviceException.isValid()) {
                        mList.clear();
                        mList.addAll(task.getRecords());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mNewMsgTipBar.setError(serviceException.getUserMessage());
                    }
                    break;
                case 425:
                    LoaderUtils.hideLoading(425);
                    if (!serviceException.isValid()) {
                        ToastUtils.show(getActivity(),
                                serviceException.getUserMessage());
                    } else {
                        ToastUtils.show(getActivity(),
                                R.string.life_repair_urge_success);
                    }
                    break;
                default:
                    break;
            }

            // 旧数据加载完后再加载新数据
            if (418 == loaderId) {
                // Runs only after 418, not after 420, so the chain stops after one follow-up load
                // and cannot loop.
                loadNewData();
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

}
