/*
 * Binds submitted repair orders to list rows that show the type, a short status, and the submit
 * date and time, with an urge view in each row. Rows are recycled through a ViewHolder stored in
 * the row's tag under a key offset by view type, and setValue copies one record into it. The urge
 * click listener comes from the adapter's creator and is shared by every row. Each urge view
 * carries its record as a tag, so the listener can tell the rows apart. isGroup and getTime give
 * the DataListAdapter base class each row's group flag and submit time.
 */
package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.utils.ImageResources;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.RepairStateText;

import java.util.List;

public class RepairListSubmitAdapter extends DataListAdapter<RepairRecord> {
    /**
     * One listener serves all rows; setValue sets it on each urge view.
     */
    private View.OnClickListener mUrgeListener;

    public RepairListSubmitAdapter(Context context, List<RepairRecord> list,
            View.OnClickListener listener) {
        super(context, list);
        this.mUrgeListener = listener;
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        RepairRecord data = mList.get(position);
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        // The reuse rule is the same as in the done list: a row that lacks a holder for this view
        // type is inflated anew.
        if (convertView == null || convertView.getTag(2130837889 + type) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.repair_listitem_submit, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(2130837889 + type);
        }
        setValue(position, viewHolder, data);
        convertView.setTag(2130837889 + type, viewHolder);
        return convertView;
    }

    private void setValue(int position, ViewHolder viewHolder, RepairRecord record) {
        // A null record or holder leaves the row as it was last bound.
        if (record == null || viewHolder == null) {
            return;
        }

        // 类型
        viewHolder.typeTextView.setText(record.getTypeName());
        // 状态
        viewHolder.stateTextView.setText(RepairStateText.getStateShortText(record.getStatus().intValue()));
        // 日期
        viewHolder.dateTextView.setText(TimeUtils.formatDate(record.getSubmitTime().longValue()));
        // 时间
        viewHolder.timeTextView.setText(TimeUtils.formatTime(record.getSubmitTime().longValue()));
        viewHolder.stateTextView.setTextColor(mContext.getResources().getColor(
                ImageResources.getStateRes(record.getStatus().intValue())));
        // The listener and tag are reset on every bind because a recycled row still holds the
        // previous record.
        viewHolder.urgeTextView.setOnClickListener(mUrgeListener);
        viewHolder.urgeTextView.setTag(record);
        // The view is re-enabled on every bind, so a disabled state left by a recycled row's
        // earlier record does not carry over.
        viewHolder.urgeTextView.setEnabled(true);
    }

    @Override
    public boolean isGroup(int position) {
        // Item type 7 marks a group row for the base adapter.
        return mList.get(position).getItemType().intValue() == 7;
    }

    @Override
    public long getTime(int position) {
        return mList.get(position).getSubmitTime().longValue();
    }

    static class ViewHolder {
        TextView timeTextView;
        TextView dateTextView;
        TextView stateTextView;
        TextView typeTextView;
        TextView urgeTextView;

        public ViewHolder(View convertView) {
            dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
            stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
            urgeTextView = (TextView) convertView.findViewById(R.id.urgeTextView);
        }
    }
}
