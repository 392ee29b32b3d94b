package com.cynonex.weiju.ui.homepage.life;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.adapter.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the life tab: one service each, on its coloured background, with its icon and name.
 * The ids are those the server's life menu uses (LifeMenuTask keeps 1 to 10) and LifeFragment
 * dispatches on.
 */
public class LifeListAdapter extends BaseAdapter {

    public static final int MENU_ID_URL = 1; // a web page (jumpUrl)
    public static final int MENU_ID_BULLETIN = 2;
    public static final int MENU_ID_YELLOWPAGES = 3;
    public static final int MENU_ID_PROPERTY_BILL = 4;
    public static final int MENU_ID_HOUSE_REPAIR = 5;
    public static final int MENU_ID_HOUSEKEEPING = 6;
    public static final int MENU_ID_RENTAL_CENTER = 7;
    public static final int MENU_ID_RESERVATION = 8;
    public static final int MENU_ID_MARKET = 9;
    public static final int MENU_ID_CAR_WASHING = 10;

    private List<MenuItem> mList;
    private Context mContext;

    public LifeListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<MenuItem>();
    }

    /**
     * Copies the items into the adapter's own list. The caller calls notifyDataSetChanged.
     */
    public void setList(List<MenuItem> list) {
        mList.clear();
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_life_griditem, null);
            holder = new ViewHolder();
            holder.mIconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            holder.mTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = mList.get(position);

        // As in the discovery list, what the server sends (icon URL, name) wins over the local
        // resources; every branch sets a value so a recycled tile keeps nothing of the last one.
        if (item.getBgID() != 0) {
            convertView.setBackgroundResource(item.getBgID());
        } else {
            convertView.setBackgroundResource(R.drawable.bg_card);
        }
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            ImageLoader2.display(item.getIconUrl(), holder.mIconImageView, ImageLoader2.ImageType.USER);
        } else {
            holder.mIconImageView.setImageResource(item.getIconID());
        }
        if (!TextUtils.isEmpty(item.getName())) {
            holder.mTitleTextView.setText(item.getName());
        } else if (item.getTextID() != 0) {
            holder.mTitleTextView.setText(item.getTextID());
        } else {
            holder.mTitleTextView.setText("");
        }
        // LifeFragment reads the item back from this keyed tag.
        convertView.setTag(R.id.tag_first, item);
        return convertView;
    }

    private static class ViewHolder {
        ImageView mIconImageView;
        TextView mTitleTextView;
    }

    /**
     * Clears the given list, then fills it with the built-in services, ids 2 to 10 in menu order.
     * A web page (id 1) exists only as the server sends it, with its link.
     */
    public static void initList(List<MenuItem> list) {
        list.clear();
        list.add(newItem(MENU_ID_BULLETIN, R.drawable.bg_life_bulletin, R.drawable.ic_life_bulletin,
                R.string.life_home_bulletin));
        list.add(newItem(MENU_ID_YELLOWPAGES, R.drawable.bg_life_yellowpages, R.drawable.ic_life_yellowpages,
                R.string.life_home_yellowpages));
        list.add(newItem(MENU_ID_PROPERTY_BILL, R.drawable.bg_life_property_bill,
                R.drawable.ic_life_property_bill, R.string.life_home_property_bill));
        list.add(newItem(MENU_ID_HOUSE_REPAIR, R.drawable.bg_life_house_repair, R.drawable.ic_life_house_repair,
                R.string.life_home_house_repair));
        list.add(newItem(MENU_ID_HOUSEKEEPING, R.drawable.bg_life_housekeeping, R.drawable.ic_life_housekeeping,
                R.string.life_home_housekeeping));
        list.add(newItem(MENU_ID_RENTAL_CENTER, R.drawable.bg_life_rental_center,
                R.drawable.ic_life_rental_center, R.string.life_home_rental_center));
        list.add(newItem(MENU_ID_RESERVATION, R.drawable.bg_life_reservation, R.drawable.ic_life_reservation,
                R.string.life_home_reservation));
        list.add(newItem(MENU_ID_MARKET, R.drawable.bg_life_market, R.drawable.ic_life_market,
                R.string.life_home_market));
        list.add(newItem(MENU_ID_CAR_WASHING, R.drawable.bg_life_car_washing, R.drawable.ic_life_car_washing,
                R.string.life_home_car_washing));
    }

    private static MenuItem newItem(int id, int bgID, int iconID, int textID) {
        MenuItem item = new MenuItem();
        item.setID(id);
        item.setBgID(bgID);
        item.setIconID(iconID);
        item.setTextID(textID);
        return item;
    }
}
