/*
 * List adapter for the discovery menu. It keeps its own list of MenuItem rows, which the fragment
 * replaces through setList, and it renders each row's icon, title and tip. Server-supplied URL and
 * text take priority over local resource ids. Each row view carries its MenuItem in the tag_first
 * tag, and DiscoveryFragment.onItemClick reads it from there. The MENU_ID constants are the item
 * ids the fragment switches on.
 */
package com.cynonex.weiju.ui.homepage.discovery;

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
 * 发现界面列表adapter
 *
 */
public class DiscoveryListAdapter extends BaseAdapter {
	public static final int MENU_ID_URL = 1; //单纯的用来调用显示网页的功能
	public static final int MENU_ID_INVITATION = 2;
	public static final int MENU_ID_ELEVATOR = 3; 
	public static final int MENU_ID_ALBUM = 4;
	public static final int MENU_ID_SQUARE = 5;
	public static final int MENU_ID_FACE = 6;
    public static final int MENU_ID_JINBO_ELEVOTOR = 7;
	/**
	 * Owned by the adapter: setList copies references into it rather than keeping the caller's
	 * list.
	 */
	private List<MenuItem> mList;
	private Context mContext;
	
	public DiscoveryListAdapter(Context context) {
		this.mContext = context;
		mList = new ArrayList<MenuItem>();
	}
	
	/**
	 * Clears and then copies, so later changes to the caller's list do not affect the adapter. The
	 * caller must pass a non-null list and call notifyDataSetChanged afterwards.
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
		ViewHolder holder = null;
		// Inflates and binds the holder only for new rows; recycled rows reuse the holder stored
		// in their default tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_discovery_listitem, null);
			holder = new ViewHolder();
			holder.mIconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			holder.mTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.mTipTextView = (TextView) convertView.findViewById(R.id.tipTextView);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = mList.get(position);
		
		// A non-empty icon URL is loaded remotely; otherwise the local drawable id is used. The
		// name and tip follow the same rule, text first and then the string resource.
		if (!TextUtils.isEmpty(item.getIconUrl())) {
			ImageLoader2.display(item.getIconUrl(),
					holder.mIconImageView, ImageLoader2.ImageType.USER);
		} else {
			holder.mIconImageView.setImageResource(item.getIconID());
		}
		
		if (!TextUtils.isEmpty(item.getName())) {
			holder.mTitleTextView.setText(item.getName());
		} else {
			holder.mTitleTextView.setText(item.getTextID());
		}
		
		if (!TextUtils.isEmpty(item.getTip())) {
			holder.mTipTextView.setText(item.getTip());
		} else {
			holder.mTipTextView.setText(item.getTipID());
		}
		// The MenuItem is set under a separate key so it does not overwrite the ViewHolder in the
		// default tag; the click handler reads it from here.
		convertView.setTag(R.id.tag_first, item);
		return convertView;
	}

	private static class ViewHolder {
        ImageView mIconImageView;
        TextView mTitleTextView;
        TextView mTipTextView;
	}
	
	/**
	 * Fills the given list with built-in menu entries after clearing it. It ends with four items
	 * in the order invitation, face, album, square.
	 */
	public static void initList(List<MenuItem> list) {
		MenuItem item2 = new MenuItem();
		item2.setID(MENU_ID_INVITATION);
		item2.setTipID(R.string.discovery_item_invitation_tip);
		item2.setIconID(R.drawable.ic_discovery_invitation);
		item2.setTextID(R.string.discovery_item_invitation);
		
		MenuItem item3 = new MenuItem();
		item3.setID(MENU_ID_ELEVATOR);
		item3.setTipID(R.string.discovery_item_elevator_tip);
		item3.setIconID(R.drawable.ic_discovery_elevator);
		item3.setTextID(R.string.discovery_item_elevator);
		
		MenuItem item4 = new MenuItem();
		item4.setID(MENU_ID_ALBUM);
		item4.setTipID(R.string.discovery_item_album_tip);
		item4.setIconID(R.drawable.ic_discovery_album);
		item4.setTextID(R.string.discovery_item_album);
		
		MenuItem item5 = new MenuItem();
		item5.setID(MENU_ID_SQUARE);
		item5.setTipID(R.string.discovery_item_square_tip);
		item5.setIconID(R.drawable.ic_discovery_square);
		item5.setTextID(R.string.discovery_item_square);
		
		MenuItem item6 = new MenuItem();
		item6.setID(MENU_ID_FACE);
		item6.setTipID(R.string.discovery_item_faceadd_tip);
		item6.setIconID(R.drawable.ic_discovery_face);
		item6.setTextID(R.string.discovery_item_faceadd);

        MenuItem item7 = new MenuItem();
        item7.setID(MENU_ID_JINBO_ELEVOTOR);
        item7.setTipID(R.string.discovery_item_jinbo_elevator_tip);
        item7.setIconID(R.drawable.ic_discovery_jinbo_elevator);
        item7.setTextID(R.string.discovery_item_jinbo_elevator);
		
		list.clear();
		list.add(item2);
		list.add(item6);
        list.add(item4);
		list.add(item5);
	}
}
