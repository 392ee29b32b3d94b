/*
 * Binds ArrivedRecord rows into arrived_listitem views for the shared list adapter base, which
 * uses isHeader and isGroup to tell summary and date rows apart. A data row shows the source name,
 * title, formatted time and attachment photo. The photo view carries its record as a tag and sends
 * taps to the single listener given to the constructor, so one listener serves every row.
 */
package com.cynonex.weiju.ui.security.arrived;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.UrlUtils;

import java.util.List;

/**
 * 到访记录列表<br />
 * Rows of the visitor records: the door station's photo, where and what, and the time. Sync state
 * 8 is the count header, 7 a date row. A tap on the photo goes to the listener with the record as
 * the view's tag.
 */
public class ArrivedRecordAdapter extends DataListAdapter<ArrivedRecord> {
    private View.OnClickListener mListener;

    public ArrivedRecordAdapter(Context context, List<ArrivedRecord> list, View.OnClickListener listener) {
        super(context, list);
        mListener = listener;
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        final ArrivedRecord entry = mList.get(position);
        ViewHolder viewHolder = null;

        // The holder is stored under a key offset by the view type. A recycled view of another
        // type has no holder under this key, so a new view is inflated instead of binding
        // mismatched children.
        if (convertView != null && convertView.getTag(R.id.item_count + getItemViewType(position)) != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.item_count + getItemViewType(position));
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.arrived_listitem, null);
            viewHolder = new ViewHolder(convertView);
        }

        viewHolder.locationTextView.setText(entry.getSourceName());
        viewHolder.tipTextView.setText(entry.getTitle());
        viewHolder.timeTextView.setText(TimeUtils.formatTime(entry.getTime()));

        // Set on every bind because a recycled view still carries the previous row's record. The
        // listener reads this tag to find which record was tapped.
        viewHolder.iconImageView.setTag(entry);
        viewHolder.iconImageView.setOnClickListener(mListener);
        // The stored attachment path is made into a full URL before loading. The ARRIVED type
        // selects the loader's settings for visitor photos.
        ImageLoader2.display(UrlUtils.getFullUrl(entry.getAttachmentUrl()), viewHolder.iconImageView,
                ImageLoader2.ImageType.ARRIVED, true);

        convertView.setTag(R.id.item_count + getItemViewType(position), viewHolder);
        return convertView;
    }

    static class ViewHolder {
        ImageView iconImageView;
        TextView locationTextView;
        TextView tipTextView;
        TextView timeTextView;

        public ViewHolder(View v) {
            iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
            locationTextView = (TextView) v.findViewById(R.id.locationTextView);
            tipTextView = (TextView) v.findViewById(R.id.tipTextView);
            timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            // The time font is applied once per inflated view, not on every bind.
            timeTextView.setTypeface(FontUtils.getTypeface(FontUtils.TIME_FONT));
        }
    }

    @Override
    public String getHeaderTitle() {
        return mContext.getString(R.string.security_arrived_header_title);
    }

    @Override
    public String getHeaderTip() {
        return mContext.getString(R.string.security_arrived_header_tip);
    }

    @Override
    public String getHeaderBg() {
        // Header background colour as a hex string.
        return "#4A90C2";
    }

    @Override
    public boolean isHeader(int position) {
        // The sync state doubles as the row kind; 8 is the summary header row.
        return mList.get(position).getSyncState() == 8;
    }

    @Override
    public boolean isGroup(int position) {
        // 7 is a date divider row.
        return mList.get(position).getSyncState() == 7;
    }

    @Override
    public long getTime(int position) {
        return mList.get(position).getTime();
    }
}
