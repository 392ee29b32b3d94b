/*
 * Binds call records into list rows for a DataListAdapter. Each data row shows the time, device
 * name, an answered or missed status in its own colour, the duration for answered calls, and a
 * snapshot image whose clicks go to the listener supplied by the owning fragment. Status 8 marks
 * the header row and status 7 a date group row through isHeader and isGroup. The header text and
 * background come from the getHeader methods. Row view holders are cached on the recycled view
 * under a tag key offset by the item view type.
 */
package com.cynonex.weiju.ui.security.call;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.UrlUtils;

import java.util.List;

/**
 * 具体记录的显示界面
 * 
 */
public class CallRecordAdapter extends DataListAdapter<CallRecord> {
    /**
     * Receives taps on each row's snapshot image; the tapped view's tag holds that row's
     * CallRecord.
     */
    private View.OnClickListener mListener;

    /**
     * 设置相关功能按钮的监听事件
     * 
     * @param context 上下文
     * @param list 数据列表
     */
    public CallRecordAdapter(Context context, List<CallRecord> list, View.OnClickListener listener) {
        super(context, list);

        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        final CallRecord entry = mList.get(position);
        ViewHolder viewHolder = null;

        // The holder is kept under R.id.item_count plus the view type, so a recycled view from
        // another view type has no holder under this key and a new row is inflated instead of
        // reusing a mismatched holder.
        if (convertView != null && convertView.getTag(R.id.item_count + getItemViewType(position)) != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.item_count + getItemViewType(position));
        } else {
            // Inflating with a null parent means the root layout params of call_listitem are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.call_listitem, null);
            viewHolder = new ViewHolder(convertView);
        }

        // The tag is set again after every bind, so new and reused rows end up holding their
        // holder under the same key.
        setValue(position, viewHolder, entry);
        convertView.setTag(R.id.item_count + getItemViewType(position), viewHolder);
        return convertView;
    }

    private void setValue(int position, ViewHolder viewHolder, CallRecord entry) {
        viewHolder.setTimeInfo(position, entry);
        viewHolder.setIsRead(entry.isRead());
        viewHolder.stateTextView.setTextColor(Color.parseColor("#999999"));
        // Answered calls show the formatted duration; missed calls clear it so a recycled row
        // never keeps the duration of an earlier call.
        if (entry.getAnswered()) {
            viewHolder.locationTextView.setText(entry.getDeviceName());
            viewHolder.stateTextView.setText(R.string.security_call_record_status_received);
            viewHolder.stateTextView.setTextColor(mContext.getResources().getColor(R.color.security_call_count_curve_color_received));
            viewHolder.durationTextView.setText(TimeUtils.formatDuration(entry.getDuration()));
        } else {
            viewHolder.locationTextView.setText(entry.getDeviceName());
            viewHolder.stateTextView.setText(R.string.security_call_record_status_missed);
            viewHolder.stateTextView.setTextColor(mContext.getResources().getColor(R.color.security_call_count_curve_color_miss));
            viewHolder.durationTextView.setText("");
        }

        // Storing the record as the image's tag lets the shared listener find which call was
        // tapped; CallRecordFragment.onClick casts it back to CallRecord.
        viewHolder.iconImageView.setTag(entry);
        viewHolder.iconImageView.setOnClickListener(mListener);
        // The snapshot path is expanded to a full URL by UrlUtils before ImageLoader2 displays it
        // in the icon.
        ImageLoader2.display(UrlUtils.getFullUrl(mList.get(position).getSnapshot()), viewHolder.iconImageView,
                ImageLoader2.ImageType.ARRIVED, true);
    }

    @Override
    public int getGroupViewLayoutResID() {
        // 日期显示
        return R.layout.general_group_title_without_timeline;
    }

    /**
     * Holds one row's child views so binding avoids repeated findViewById. The time view gets the
     * dedicated time typeface once, when the holder is created.
     */
    static class ViewHolder {
        TextView timeTextView;
        TextView durationTextView;
        TextView locationTextView;
        TextView stateTextView;
        ImageView iconImageView;

        public ViewHolder(View v) {
            iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
            locationTextView = (TextView) v.findViewById(R.id.locationTextView);
            durationTextView = (TextView) v.findViewById(R.id.durationTextView);
            stateTextView = (TextView) v.findViewById(R.id.stateTextView);
            timeTextView = (TextView) v.findViewById(R.id.timeTextView);

            // 为时间显示设置字体
            timeTextView.setTypeface(FontUtils.getTypeface(FontUtils.TIME_FONT));
        }

        public void setIsRead(Boolean b) {
        }

        /**
         * 对时间信息进行设置
         * 
         * @param position 当前的位置
         * @param entry 当前的实例
         */
        public void setTimeInfo(int position, CallRecord entry) {
            // 得到记录时间
            long time = entry.getTime();

            // 显示时间信息
            timeTextView.setText(TimeUtils.formatTime(time));
        }
    }

    @Override
    public String getHeaderTitle() {
        return mContext.getString(R.string.security_call_header_title);
    }

    @Override
    public String getHeaderTip() {
        return mContext.getString(R.string.security_call_header_tip);
    }

    @Override
    public String getHeaderBg() {
        return "#8F98A8";
    }

    /**
     * Status 8 marks the header row and 7 a date group row; CallRecordFragment treats status 1 as
     * an ordinary call row.
     */
    @Override
    public boolean isHeader(int position) {
        return mList.get(position).getStatus() == 8;
    }

    @Override
    public boolean isGroup(int position) {
        return mList.get(position).getStatus() == 7;
    }

    @Override
    public String getGroupTime(long time) {
        // Group rows show the date produced by TimeUtils.formatDate for the row's time.
        return TimeUtils.formatDate(time);
    }

    @Override
    public long getTime(int position) {
        return mList.get(position).getTime();
    }
}
