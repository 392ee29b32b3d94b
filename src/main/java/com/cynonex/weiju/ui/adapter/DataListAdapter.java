package com.cynonex.weiju.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.List;

/**
 * Base of the record list adapters. The list holds three kinds of rows, told apart by the
 * subclass: a header row (isHeader) with the adapter's title, tip, date range and count on its
 * colour; group rows (isGroup) showing the date of getTime(position); and data rows, which the
 * subclass draws in getCustomView. Each kind has its own view type, so a recycled row always comes
 * back to a row of its kind.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_HEADER = 2;

    protected Context mContext;
    protected List<T> mList;
    private String mHeaderDate;
    private int mHeaderCount;

    public DataListAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Draws a data row.
     */
    public abstract View getCustomView(int position, View convertView, ViewGroup parent);

    public boolean isHeader(int position) {
        return false;
    }

    public boolean isGroup(int position) {
        return false;
    }

    /**
     * Whether a data row ends a run of records (AlarmRecord.isBreak). Rows without a timeline draw
     * it like any other data row.
     */
    public boolean isBreak(int position) {
        return false;
    }

    /**
     * Time of the row in seconds; a group row shows its date.
     */
    public long getTime(int position) {
        return 0L;
    }

    public String getGroupTime(long time) {
        return TimeUtils.formatDate(time);
    }

    public int getGroupViewLayoutResID() {
        return R.layout.general_group_title_without_timeline;
    }

    public String getHeaderTitle() {
        return null;
    }

    public String getHeaderTip() {
        return null;
    }

    /**
     * Header colour as a "#RRGGBB" string, or null for none.
     */
    public String getHeaderBg() {
        return null;
    }

    /**
     * Date range the header shows, e.g. of the month listed.
     */
    public void setHeaderDate(String date) {
        mHeaderDate = date;
    }

    /**
     * Count the header shows.
     */
    public void setHeaderCount(int count) {
        mHeaderCount = count;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isGroup(position)) {
            return TYPE_GROUP;
        }
        return TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return getHeaderView(convertView, parent);
            case TYPE_GROUP:
                return getGroupView(position, convertView, parent);
            default:
                return getCustomView(position, convertView, parent);
        }
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.data_list_header, parent, false);
        }
        String bg = getHeaderBg();
        if (!TextUtils.isEmpty(bg)) {
            view.setBackgroundColor(Color.parseColor(bg));
        }
        setText(view, R.id.dataListHeaderTitleTextView, getHeaderTitle());
        setText(view, R.id.dataListHeaderTipTextView, getHeaderTip());
        setText(view, R.id.dataListHeaderDateTextView, mHeaderDate);
        setText(view, R.id.dataListHeaderCountTextView, String.valueOf(mHeaderCount));
        return view;
    }

    private void setText(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private View getGroupView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(getGroupViewLayoutResID(), parent, false);
        }
        TextView dateView = findDateView(view);
        if (dateView != null) {
            dateView.setText(getGroupTime(getTime(position)));
        }
        return view;
    }

    /**
     * The date goes into the group layout's titleTextView, or, in a layout without one, into its
     * first TextView.
     */
    private static TextView findDateView(View view) {
        View named = view.findViewById(R.id.titleTextView);
        if (named instanceof TextView) {
            return (TextView) named;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findDateView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
