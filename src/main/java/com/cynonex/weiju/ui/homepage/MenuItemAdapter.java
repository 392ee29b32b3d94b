package com.cynonex.weiju.ui.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.adapter.MenuItem;

import java.util.List;

/**
 * Rows of the drawer menu, one per MenuItem: its icon and label, the row tagged with the item
 * under R.id.tag_first. A tap on a row reaches the grid's item click, which takes the MenuItem from
 * getItem and dispatches on its icon id; the rows therefore get no click listener of their own
 * (one would swallow the item click), and the fragment's listener given here is not set on them.
 */
public class MenuItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MenuItem> mList;

    public MenuItemAdapter(Context context, List<MenuItem> list, View.OnClickListener listener) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.widget_menu_item, parent, false);
        }
        MenuItem item = getItem(position);
        ImageView iconView = (ImageView) view.findViewById(R.id.menuItemIconImageView);
        TextView textView = (TextView) view.findViewById(R.id.menuItemTextView);

        iconView.setImageResource(item.getIconID());
        if (!TextUtils.isEmpty(item.getName())) {
            textView.setText(item.getName());
        } else if (item.getTextID() != 0) {
            textView.setText(item.getTextID());
        } else {
            textView.setText("");
        }
        view.setTag(R.id.tag_first, item);
        return view;
    }
}
