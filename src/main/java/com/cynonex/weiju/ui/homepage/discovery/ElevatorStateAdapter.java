/*
 * List adapter that renders elevator state rows: each row shows a name, up and down arrows and the
 * floor in an LED typeface. It reads directly from the list passed to its constructor, so changes
 * to that list show after notifyDataSetChanged. The direction value picks which arrow is
 * highlighted.
 */
package com.cynonex.weiju.ui.homepage.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.FontUtils;

import java.util.List;

public class ElevatorStateAdapter extends BaseAdapter {

    public static final String TAG = ElevatorStateAdapter.class.getCanonicalName();
    private Context mContext;
    /**
     * Keeps the caller's list reference instead of copying it; a null list gives a count of zero.
     */
    private List<ElevatorStateItem> mList;
    public ElevatorStateAdapter(Context context, List<ElevatorStateItem> list) {
        mContext = context;
        mList = list;
    }
    @Override
    public int getCount() {
         return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a position at or beyond the list size, convertView is returned unchanged without
        // binding.
        if (position < mList.size()) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.elevator_state_item,
                        null, false);
                holder = new ViewHolder();
                holder.mNameTextView = (TextView) convertView
                        .findViewById(R.id.elevatorNameTextView);
                holder.mUpImageView = (ImageView) convertView
                        .findViewById(R.id.elevatorUpImageView);
                holder.mNumberLedView = (TextView) convertView
                        .findViewById(R.id.floorNumLedView);
                // The LED typeface is set only when a row is first inflated, since recycled rows
                // keep it.
                holder.mNumberLedView.setTypeface(FontUtils.getTypeface(FontUtils.FONT_LED));
                holder.mDownImageView = (ImageView) convertView
                        .findViewById(R.id.elevatorDownImageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ElevatorStateItem item = mList.get(position);
            holder.mNameTextView.setText(item.getName());
            // Direction 1 highlights the up arrow and 2 the down arrow; any other value, such as
            // 0, leaves both arrows in their normal state.
            holder.mUpImageView.setImageResource(item.getDirection() == 1 ? R.drawable.ic_elevator_up_pre
                    : R.drawable.ic_elevator_up_nor);
            holder.mDownImageView
                    .setImageResource(item.getDirection() == 2 ? R.drawable.ic_elevator_down_pre
                            : R.drawable.ic_elevator_down_nor);
            // The floor number is set as text on the LED view.
            holder.mNumberLedView.setText(item.getFloorNumber());
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView mNameTextView;
        ImageView mUpImageView;
        ImageView mDownImageView;
        TextView mNumberLedView;
    }

}
