/*
 * Binds completed repair orders to list rows that show the type, the done date, and the submit
 * date and time. getCustomView reuses a row only when it already carries a ViewHolder under the
 * key for its view type. setValue then copies one record into that holder. isGroup and getTime
 * give the DataListAdapter base class each row's group flag and submit time.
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
import com.cynonex.weiju.utils.TimeUtils;

import java.util.List;

public class RepairListDoneAdapter extends DataListAdapter<RepairRecord> {
    public RepairListDoneAdapter(Context context, List<RepairRecord> list) {
        super(context, list);
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        RepairRecord data = mList.get(position);
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        // The tag key is offset by the view type, so a recycled row that has no holder for this
        // type is replaced by a freshly inflated one.
        if (convertView == null || convertView.getTag(2130837889 + type) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.repair_listitem_done, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(2130837889 + type);
        }
        setValue(position, viewHolder, data);
        // The holder is stored again on every call, so a newly inflated row carries it the next
        // time it is reused.
        convertView.setTag(2130837889 + type, viewHolder);
        return convertView;
    }

    private void setValue(int position, ViewHolder viewHolder, RepairRecord record) {
        // A null record or holder leaves the row showing whatever it was last bound to.
        if (record == null || viewHolder == null) {
            return;
        }

        // 类型
        viewHolder.typeTextView.setText(record.getTypeName());
        // 完成日期
        viewHolder.doneTimeTextView.setText(TimeUtils.formatDate(record.getDoneTime().longValue()));
        // 日期
        viewHolder.dateTextView.setText(TimeUtils.formatDate(record.getSubmitTime().longValue()));
        // 时间
        viewHolder.timeTextView.setText(TimeUtils.formatTime(record.getSubmitTime().longValue()));
        // The tag holds the record, so code acting on this view can find which order it belongs
        // to.
        viewHolder.elveTextView.setTag(record);
        viewHolder.elveTextView.setEnabled(true);
        // The view is shown only when the evaluate state is 0; INVISIBLE rather than GONE keeps
        // the row layout the same either way.
        if (0 == record.getEvaluateState().intValue()) {
            viewHolder.elveTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.elveTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isGroup(int position) {
        // Item type 7 marks a row as a group row for the base adapter.
        return mList.get(position).getItemType().intValue() == 7;
    }

    @Override
    public long getTime(int position) {
        return mList.get(position).getSubmitTime().longValue();
    }

    static class ViewHolder {
        TextView timeTextView;
        TextView dateTextView;
        TextView doneTimeTextView;
        TextView typeTextView;
        TextView elveTextView;

        public ViewHolder(View convertView) {
            dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
            doneTimeTextView = (TextView) convertView.findViewById(R.id.doneTimeTextView);
            // The elve field is bound to the urgeTextView id from the row layout.
            elveTextView = (TextView) convertView.findViewById(R.id.urgeTextView);
        }
    }
}
