/*
 * Renders alarm records as list rows and answers the DataListAdapter hooks that classify each
 * position as a header, group title, break or plain row. Header and group rows are marked by
 * record state codes 8 and 7, and breaks by placeholder records. Plain rows are built in
 * getCustomView, which reuses a recycled view's ViewHolder when one is stored under the key for
 * the item's view type. It then fills the holder through setValue with the sensor type, the zone
 * and the time.
 */
package com.cynonex.weiju.ui.security.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.List;

public class AlarmRecordAdapter extends DataListAdapter<AlarmRecord> {

    public AlarmRecordAdapter(Context context, List<AlarmRecord> list) {
        super(context, list);
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View rView = convertView;
        ViewHolder holder = null;

        /**
         * 获取数据
         */
        AlarmRecord record = mList.get(position);
        /**
         * 获取 Tag
         */
        if ((null == rView) || (null == rView.getTag(R.id.tag_alarm_record + getItemViewType(position)))) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rView = inflater.inflate(R.layout.alarm_listitem, null);

            holder = new ViewHolder(rView);
        } else {
            holder = (ViewHolder) rView.getTag(R.id.tag_alarm_record + getItemViewType(position));
        }

        setValue(position, holder, record);
        // Stored after every bind, so a newly inflated view carries its holder when it is next
        // reused.
        rView.setTag(R.id.tag_alarm_record + getItemViewType(position), holder);

        return rView;
    }

    private void setValue(int position, ViewHolder holder, AlarmRecord info) {
        holder.setTimeInfo(position, info);
        // The sensor name is looked up once and used both as the type text and inside the
        // formatted location tip.
        String typeName = AlarmSensorType.convertIDToName(info.getSensorId());
        holder.typeTextView.setText(typeName);
        holder.locationTextView.setText(AlarmZone.convertIDToName(info.getZoneId()));
        holder.locationTipTextView.setText(String.format(mContext.getString(R.string.security_alarm_alarm_type), typeName));
        holder.typeImageView.setImageResource(AlarmSensorType.getDrawableRes(info.getSensorId()));
        // The icon is resized to the unread-circle dimensions on every bind, whatever size the
        // item layout gives it.
        ViewGroup.LayoutParams layoutParams = holder.typeImageView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_circle_unread_width);
        layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_circle_unread_height);
        holder.typeImageView.setLayoutParams(layoutParams);
    }

    @Override
    public int getGroupViewLayoutResID() {
        return R.layout.general_group_title_without_timeline;
    }


    @Override
    public String getHeaderBg() {
        // The header background colour, given as a hex string.
        return "#EF5031";
    }

    @Override
    public String getHeaderTip() {
        return mContext.getString(R.string.security_alarm_header_tip);
    }

    @Override
    public String getHeaderTitle() {
        return mContext.getString(R.string.security_alarm_header_title);
    }

    // 类型 8: 头部
    @Override
    public boolean isHeader(int position) {
        // Every record needs a non-null state here, because getState() is unboxed before comparing
        // with 8.
        AlarmRecord alarmRecord = mList.get(position);
        return alarmRecord.getState().intValue() == 8;
    }

    @Override
    public boolean isBreak(int position) {
        AlarmRecord alarmRecord = mList.get(position);
        return alarmRecord.isPlaceholder();
    }

    // 类型 7: 分组
    @Override
    public boolean isGroup(int position) {
        AlarmRecord alarmRecord = mList.get(position);
        return alarmRecord.getState().intValue() == 7;
    }

    @Override
    public long getTime(int position) {
        AlarmRecord alarmRecord = mList.get(position);
        return alarmRecord.getTime();
    }

    @Override
    public String getGroupTime(long time) {
        return TimeUtils.formatDate(time);
    }

    /**
     * Holds the row's child views so that rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView typeTextView;
        TextView  locationTextView;
        TextView  locationTipTextView;
        TextView  timeTextView;
        ImageView typeImageView;

        public ViewHolder(View view) {
            locationTextView = (TextView) view.findViewById(R.id.locationTextView);
            locationTipTextView = (TextView) view.findViewById(R.id.locationTipTextView);
            typeTextView = (TextView) view.findViewById(R.id.typeTextView);
            timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            // The time font is applied once, when the holder is built, not on every bind.
            timeTextView.setTypeface(FontUtils.getTypeface(FontUtils.TIME_FONT));
            typeImageView = (ImageView) view.findViewById(R.id.typeImageView);
        }

        /**
         * Shows a gray circle for read records and a red circle with a white border for unread
         * ones; isRead must be non-null, since it is unboxed.
         */
        public void setIsRead(Boolean isRead) {
            if (isRead) {
                typeImageView.setImageResource(R.drawable.bg_circle_gray);
            } else {
                typeImageView.setImageResource(R.drawable.bg_circle_red_with_white_border);
            }
        }

        /**
         * Only the record's time is used; position is not read.
         */
        public void setTimeInfo(int position, AlarmRecord info) {
            long time = info.getTime();
            timeTextView.setText(TimeUtils.formatTime(time));
        }
    }
}
