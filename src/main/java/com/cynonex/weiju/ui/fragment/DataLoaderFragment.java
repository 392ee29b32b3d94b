package com.cynonex.weiju.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;

/**
 * Base of the record list fragments (calls, alarms, visitors). Its view is a RelativeLayout
 * (R.id.rootView) holding the list, an empty view and a progress shown until the first data is
 * bound; the list has a footer that shows while records load. The host activity owns the loaders:
 * it hands each batch to updateDataList, and, when it implements {@link DataLoaderHost}, loads new
 * records on createNewDataLoader. A tap on a data row (isData) goes to onDataItemClick.
 */
public abstract class DataLoaderFragment extends Fragment {

    /**
     * The screen hosting a DataLoaderFragment, which loads the records it shows.
     */
    public interface DataLoaderHost {
        /**
         * Loads the records args describe (extra.begin.id, extra.cursor, extra.group) and hands
         * them to fragment.updateDataList.
         */
        void createNewDataLoader(DataLoaderFragment fragment, Bundle args);
    }

    private ListView mListView;
    private View mEmptyView;
    private View mProgressBar;
    private View mFooterContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_loader_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.dataLoaderListView);
        mEmptyView = view.findViewById(R.id.dataLoaderEmptyView);
        mProgressBar = view.findViewById(R.id.dataLoaderProgressBar);

        // The footer stays in the list and only its content is shown or hidden, so it never has
        // to be added after the adapter.
        View footer = inflater.inflate(R.layout.data_loader_footer, mListView, false);
        mFooterContent = footer.findViewById(R.id.dataLoaderFooterContent);
        mListView.addFooterView(footer, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && index < getListSize() && isData(index)) {
                    onDataItemClick(index);
                }
            }
        });
        createAdapter();
        return view;
    }

    protected void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Icon and text of the empty view.
     */
    protected void setEmptyTip(int iconResId, int textResId) {
        ((ImageView) mEmptyView.findViewById(R.id.emptyTipImageView)).setImageResource(iconResId);
        ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(textResId);
    }

    /**
     * Ends the first load: hides the progress and lets the empty view stand in for an empty list.
     */
    protected void loadDataFinished() {
        if (mListView == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Hides the list's loading footer.
     */
    protected void dismissFooterView() {
        if (mFooterContent != null) {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the host to load new records (args: extra.begin.id, extra.cursor, extra.group); the
     * footer shows until they are bound. Without a host that loads, the footer just hides.
     */
    protected void createNewDataLoader(Bundle args) {
        if (getActivity() instanceof DataLoaderHost) {
            if (mFooterContent != null) {
                mFooterContent.setVisibility(View.VISIBLE);
            }
            ((DataLoaderHost) getActivity()).createNewDataLoader(this, args);
        } else {
            dismissFooterView();
        }
    }

    /**
     * Receives a batch of records from the host (e.g. a month's CallStats); subclasses bind it and
     * then call loadDataFinished and dismissFooterView.
     */
    public void updateDataList(Object data) {
    }

    /** Number of rows in the subclass's list. */
    protected abstract int getListSize();

    /** Creates the list and its adapter and calls setAdapter and setEmptyTip. */
    protected abstract void createAdapter();

    /** A tap on the data row at this index. */
    protected abstract void onDataItemClick(int index);

    /** Whether the row at this index is a record (not a header or date row). */
    protected abstract boolean isData(int position);

    /** Id of the record at this index, the cursor a viewer opens on. */
    protected abstract int getCursor(int position);

    /** First id of the range the list holds, for viewers and new loads. */
    protected abstract int getFirstID();

    /** Last id of the range the list holds. */
    protected abstract int getLastID();

    /** Time of the oldest record listed, in seconds. */
    protected abstract long getFirstTime();
}
