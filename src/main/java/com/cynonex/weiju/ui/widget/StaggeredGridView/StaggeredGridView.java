package com.cynonex.weiju.ui.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.cynonex.weiju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertically scrolling grid of columns over a ListAdapter. Position i goes into column
 * i % column count, each item keeps its own height, so items of different heights stagger. The
 * grid is rebuilt whenever the adapter reports a change, handing each position its previous view
 * of the same type for reuse. The selector is drawn over an item while it is pressed.
 */
public class StaggeredGridView extends ScrollView {

    private static final int COLUMN_COUNT = 2;

    private final LinearLayout mColumnsLayout;
    private final LinearLayout[] mColumns = new LinearLayout[COLUMN_COUNT];
    private ListAdapter mAdapter;
    private int mSelectorResId;
    /** Item views of the last build by position, and their view types. */
    private List<View> mItemViews = new ArrayList<View>();
    private SparseArray<Integer> mItemTypes = new SparseArray<Integer>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = getResources().getDimensionPixelSize(R.dimen.widget_grid_spacing);
        mColumnsLayout = new LinearLayout(context);
        mColumnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mColumnsLayout.setPadding(spacing / 2, 0, spacing / 2, 0);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = spacing / 2;
            lp.rightMargin = spacing / 2;
            mColumnsLayout.addView(mColumns[i], lp);
        }
        addView(mColumnsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        mItemTypes.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        layoutItems();
    }

    /**
     * Drawable (or colour) resource laid over an item while it is pressed.
     */
    public void setSelector(int resId) {
        mSelectorResId = resId;
        layoutItems();
    }

    private void layoutItems() {
        for (LinearLayout column : mColumns) {
            for (int i = 0; i < column.getChildCount(); i++) {
                ((ViewGroup) column.getChildAt(i)).removeAllViews();
            }
            column.removeAllViews();
        }
        if (mAdapter == null) {
            return;
        }
        int spacing = getResources().getDimensionPixelSize(R.dimen.widget_grid_spacing);
        List<View> views = new ArrayList<View>();
        SparseArray<Integer> types = new SparseArray<Integer>();
        for (int position = 0; position < mAdapter.getCount(); position++) {
            int type = mAdapter.getItemViewType(position);
            View convertView = null;
            Integer oldType = mItemTypes.get(position);
            if (position < mItemViews.size() && oldType != null && oldType.intValue() == type) {
                convertView = mItemViews.get(position);
            }
            LinearLayout column = mColumns[position % COLUMN_COUNT];
            View item = mAdapter.getView(position, convertView, column);
            views.add(item);
            types.put(position, type);

            // Each item sits in a frame whose foreground is the selector and which takes the
            // pressed state from the item's own clickable views.
            FrameLayout frame = new FrameLayout(getContext());
            frame.setAddStatesFromChildren(true);
            if (mSelectorResId != 0) {
                Drawable selector = getResources().getDrawable(mSelectorResId);
                frame.setForeground(selector);
            }
            frame.addView(item);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = spacing;
            column.addView(frame, lp);
        }
        mItemViews = views;
        mItemTypes = types;
    }
}
