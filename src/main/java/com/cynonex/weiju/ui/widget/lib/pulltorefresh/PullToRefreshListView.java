package com.cynonex.weiju.ui.widget.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; the list itself is getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Not built from attrs: those (id, size, background) belong to this wrapper.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
