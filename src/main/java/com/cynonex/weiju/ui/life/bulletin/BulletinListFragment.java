package com.cynonex.weiju.ui.life.bulletin;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.BulletinLoader;
import com.cynonex.weiju.ui.activity.DataListInterface;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshBase;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshListView;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The community bulletins, newest first, grouped by day, unread ones marked. With
 * "com.cynonex.weiju.sync.server" (the default) it fetches the newest page from the server into
 * the database (BulletinLoader 1), otherwise it shows what is stored (3); pulling down fetches
 * again. The row where the next server page starts loads that page when tapped (2). Opening a
 * bulletin marks it read (273) and shows it through the host's showDetails.
 */
public class BulletinListFragment extends Fragment implements AdapterView.OnItemClickListener,
        DialogCallback {

    public static final String TAG = BulletinListFragment.class.getCanonicalName();

    PullToRefreshListView mPullToRefreshListView;
    ListView mListView;
    View mEmptyView;
    TopTipBar mNewMsgTipBar;

    List<Bulletin> mList;
    BulletinAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.life_bulletin_list_fragment, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mNewMsgTipBar = (TopTipBar) rootView.findViewById(R.id.tip_bar);
        mEmptyView = rootView.findViewById(R.id.emptyView);
        ((ImageView) mEmptyView.findViewById(R.id.emptyTipImageView)).setImageResource(R.drawable.ic_life_bulletin);
        ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.life_bulletin_empty_tip);

        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(mEmptyView);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    loadNewer();
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList = new ArrayList<Bulletin>();
        mAdapter = new BulletinAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

        if (getArguments().getBoolean("com.cynonex.weiju.sync.server", true)) {
            loadNewer();
        } else {
            loadLocal();
        }
    }

    /**
     * Whether the list holds no bulletin (date rows and the next-page row do not count).
     */
    public boolean isEmpty() {
        if (mList == null) {
            return true;
        }
        for (Bulletin b : mList) {
            if (isBulletin(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks whether to clear the stored bulletins; the next fetch brings them back from the server.
     */
    public void clear(int titleResId) {
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(getActivity(), getString(titleResId),
                ConfirmDialog.CLEAR);
        dialog.setCallback(this);
        dialog.show();
    }

    /**
     * Asks whether to mark every unread bulletin read. Nothing is asked when none is unread.
     */
    public void read(int titleResId) {
        if (getUnreadIds().isEmpty()) {
            return;
        }
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(getActivity(), getString(titleResId), "read");
        dialog.setCallback(this);
        dialog.show();
    }

    /**
     * Redraws the list after its data changed.
     */
    public void notifyUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void callback(View source, int what, Object tag) {
        if (what != 265) {
            return;
        }
        if (ConfirmDialog.CLEAR.equals(tag)) {
            BulletinHelper.getInstance(getActivity()).clear();
            loadLocal();
        } else if ("read".equals(tag)) {
            markRead(getUnreadIds());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows of the pull-to-refresh list count in the position.
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mList.size()) {
            return;
        }
        Bulletin bulletin = mList.get(index);
        if (bulletin.isPlaceholder()) {
            loadOlder(bulletin.getId());
        } else if (isBulletin(bulletin)) {
            if (isUnread(bulletin)) {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(String.valueOf(bulletin.getId()));
                markRead(ids);
                // The details store the bulletin they are given: it goes read, not back to unread.
                bulletin.setState(2);
            }
            ((DataListInterface) getActivity()).showDetails(bulletin);
        }
    }

    /*=========== data ===========*/

    // Loader ids: 1 newest page from the server, 2 the page at a placeholder, 3 stored, 273 mark read
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new BulletinLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            if (getActivity() == null) {
                return;
            }
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            BulletinLoader task = (BulletinLoader) loader;
            switch (loader.getId()) {
                case 1:
                    mPullToRefreshListView.onRefreshComplete();
                    // The stored bulletins are read back even when the fetch failed.
                    if (result.isValid()) {
                        mNewMsgTipBar.setNewCount(task.newCount, TAG, false, TopTipBar.Type.AUTO);
                    } else {
                        mNewMsgTipBar.setError(result.getUserMessage());
                    }
                    break;
                case 2:
                    if (!result.isValid()) {
                        mNewMsgTipBar.setError(result.getUserMessage());
                    }
                    break;
                default:
                    break;
            }
            if (task.bulletins != null) {
                mList.clear();
                mList.addAll(task.bulletins);
            }
            notifyUI();
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    final void loadNewer() {
        Bundle args = new Bundle();
        args.putInt("extra.cursor", 0);
        args.putInt("extra.begin.id", 0);
        args.putBoolean("extra.group", true);
        startLoader(1, args);
    }

    final void loadOlder(long cursor) {
        Bundle args = new Bundle();
        args.putInt("extra.cursor", (int) cursor);
        args.putInt("extra.begin.id", 0);
        args.putInt("extra.end.id", 0);
        args.putBoolean("extra.group", true);
        startLoader(2, args);
    }

    final void loadLocal() {
        Bundle args = new Bundle();
        args.putInt("extra.begin.id", 0);
        args.putInt("extra.end.id", Integer.MAX_VALUE);
        args.putBoolean("extra.group", true);
        startLoader(3, args);
    }

    /**
     * Marks the bulletins read; the list comes back rebuilt from the newest one down.
     */
    final void markRead(ArrayList<String> ids) {
        Bundle args = new Bundle();
        args.putInt("extra.begin.id", (int) getNewestId());
        args.putStringArrayList("extra.ids", ids);
        args.putBoolean("extra.group", true);
        startLoader(273, args);
    }

    private void startLoader(int id, Bundle args) {
        if (getActivity() != null) {
            getActivity().getLoaderManager().destroyLoader(id);
            getActivity().getLoaderManager().initLoader(id, args, mLoaderCallbacks);
        }
    }

    private ArrayList<String> getUnreadIds() {
        ArrayList<String> ids = new ArrayList<String>();
        if (mList != null) {
            for (Bulletin b : mList) {
                if (isBulletin(b) && isUnread(b)) {
                    ids.add(String.valueOf(b.getId()));
                }
            }
        }
        return ids;
    }

    private long getNewestId() {
        long newest = 0;
        for (Bulletin b : mList) {
            if (isBulletin(b) && b.getId() > newest) {
                newest = b.getId();
            }
        }
        return newest;
    }

    /**
     * A real bulletin, not a date row (state 7) or the next-page row (state 3).
     */
    static boolean isBulletin(Bulletin b) {
        return !b.isPlaceholder() && !isGroupRow(b);
    }

    static boolean isGroupRow(Bulletin b) {
        return b.getState() != null && b.getState().intValue() == 7;
    }

    /**
     * State 1 is a bulletin not yet opened; marking it read moves it to 2.
     */
    static boolean isUnread(Bulletin b) {
        return b.getState() != null && b.getState().intValue() == 1;
    }

    /**
     * Rows: a date row before each day, the bulletins (title, summary, time, a dot while unread),
     * and a "load earlier" row where the next server page starts.
     */
    static class BulletinAdapter extends DataListAdapter<Bulletin> {

        BulletinAdapter(Context context, List<Bulletin> list) {
            super(context, list);
        }

        @Override
        public boolean isGroup(int position) {
            return isGroupRow(mList.get(position));
        }

        @Override
        public long getTime(int position) {
            return mList.get(position).getTime();
        }

        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.life_bulletin_listitem, parent, false);
            }
            Bulletin bulletin = mList.get(position);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            View unreadView = convertView.findViewById(R.id.unreadView);
            if (bulletin.isPlaceholder()) {
                titleTextView.setText(R.string.life_bulletin_load_more);
                contentTextView.setVisibility(View.GONE);
                timeTextView.setText("");
                unreadView.setVisibility(View.INVISIBLE);
            } else {
                titleTextView.setText(bulletin.getTitle());
                String summary = TextUtils.isEmpty(bulletin.getSummary()) ? bulletin.getContent()
                        : bulletin.getSummary();
                contentTextView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
                contentTextView.setText(summary);
                timeTextView.setText(TimeUtils.formatTime(bulletin.getTime()));
                unreadView.setVisibility(isUnread(bulletin) ? View.VISIBLE : View.INVISIBLE);
            }
            return convertView;
        }
    }
}
