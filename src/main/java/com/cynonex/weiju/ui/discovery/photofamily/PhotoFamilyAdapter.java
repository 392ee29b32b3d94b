/*
 * Binds a list of PhotoFamily posts to rows of a staggered grid, using two view types by position
 * that differ only in image height. Each row's holder shows the date, time, uploader, a
 * multi-resource marker, the first photo and an upload state taken from the item's status. The
 * owning fragment supplies upload progress through setProgerss, which sets a static task id and
 * percentage that binding compares with each item's id and album type. The click listeners passed
 * to the constructor are attached to the image and refresh views, and the item is stored in view
 * tags for them to read.
 */
package com.cynonex.weiju.ui.discovery.photofamily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.widget.VerticalProgressBar;
import com.cynonex.weiju.utils.ImageResources;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.UrlUtils;

import java.util.List;

public class PhotoFamilyAdapter extends BaseAdapter {
    protected static final int TYPE_LEFT = 0;
    protected static final int TYPE_RIGHT = 1;

    /**
     * These listeners, the task id and the progress are static, so every adapter instance shares
     * them: the latest constructor call sets the listeners, and setProgerss affects all adapters.
     */
    private static View.OnClickListener mRefreshListener;
    private static View.OnClickListener mAlbumListener;
    private Context mContext;
    private List<PhotoFamily> mList;
    /**
     * An empty task id means no upload progress is shown. Otherwise it is compared with
     * "id_albumType" of each row.
     */
    private static String mTaskID = "";
    /**
     * The percentage shown on the matching row; the fragment's receiver has already combined it
     * across all files of the task.
     */
    private static int mProgress = 0;

    public PhotoFamilyAdapter(Context context, List<PhotoFamily> list, View.OnClickListener refresh,
                              View.OnClickListener album) {
        this.mContext = context;
        this.mList = list;
        mRefreshListener = refresh;
        mAlbumListener = album;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no rows.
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
    public int getItemViewType(int position) {
        // Even positions use the left type and odd positions the right type; for example, position
        // 3 gives TYPE_RIGHT, which later selects the second image height.
        return position % 2 == 0 ? TYPE_LEFT : TYPE_RIGHT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;

        // the holder is stored under a separate tag key for each view type
        if (convertView != null && convertView.getTag(2130837889 + viewType) != null)
            holder = (ViewHolder) convertView.getTag(2130837889 + viewType);
        else {
            // A new view gets a new holder stored under the key for its type, so a view inflated
            // for one type is found again only under that key.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_upload_listitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(2130837889 + viewType, holder);
        }

        // Binding runs for both recycled and new views, so each row field below is set again for
        // every position.
        holder.setValue(position, viewType, mList.get(position));
        return convertView;
    }

    /**
     * Only stores the task id and percentage for the next binding; the caller must call
     * notifyDataSetChanged before rows redraw.
     */
    public void setProgerss(String taskID, int progress) {
        mTaskID = taskID;
        mProgress = progress;
    }

    static class ViewHolder {
        TextView dateTextView;
        TextView timeTextView;
        ImageView iconImageView;
        View refreshView;
        ImageView refreshImageView;
        VerticalProgressBar progressBar;
        ImageView groupIconImageView;
        ImageView accountImageView;
        TextView accountTextView;

        public ViewHolder(View convertView) {
            dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            accountImageView = (ImageView) convertView.findViewById(R.id.accountCircleView);
            accountTextView = (TextView) convertView.findViewById(R.id.accountTextView);
            iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            groupIconImageView = (ImageView) convertView.findViewById(R.id.groupIcomImageView);
            progressBar = (VerticalProgressBar) convertView.findViewById(R.id.progressbar);
            refreshView = convertView.findViewById(R.id.refreshView);
            refreshImageView = (ImageView) convertView.findViewById(R.id.refreshImageView);
        }

        public void setValue(int position, int viewType, PhotoFamily item) {
            // getStatus must not be null, because intValue unboxes it. States other than 1, 4, 5
            // and 6 leave the progress bar and refresh view as the recycled view had them.
            switch (item.getStatus().intValue()) {
                case 1:
                    // This state sets progress to -1 and hides the refresh view, but it does not
                    // change the text flag.
                    progressBar.setProgress(-1);
                    refreshView.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // Only the row whose "id_albumType" matches the active task shows a
                    // percentage; e.g. id 12 with album type 3 matches "12_3". Other rows in this
                    // state show 0 with no text.
                    if (mTaskID.equals(item.getId() + "_" + item.getAlbumType())) {
                        progressBar.setTextIsDisplayable(true);
                        progressBar.setProgress(mProgress);
                    } else {
                        progressBar.setTextIsDisplayable(false);
                        progressBar.setProgress(0);
                    }
                    refreshView.setVisibility(View.INVISIBLE);
                    break;
                // States 5 and 6 show the refresh view, whose click handler in the fragment sends
                // the item to the upload service again.
                case 5:
                    progressBar.setTextIsDisplayable(false);
                    progressBar.setProgress(-1);
                    refreshView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    progressBar.setTextIsDisplayable(false);
                    progressBar.setProgress(0);
                    refreshView.setVisibility(View.VISIBLE);
                    break;
            }
            progressBar.invalidate();

            // Index 0 is read, so every item must have at least one media entry; its photo URL is
            // used for the main image.
            String url = StorageUtils.getPhotoUrl(item.getMediaList().get(0));

            dateTextView.setText(TimeUtils.formatDate(item.getTime()));
            timeTextView.setText(TimeUtils.formatTime(item.getTime()));
            // Without an uploader, the name and avatar are set INVISIBLE, which keeps their layout
            // space.
            if(item.getUploader() != null) {
                accountTextView.setVisibility(View.VISIBLE);
                accountImageView.setVisibility(View.VISIBLE);
                accountTextView.setText(item.getUploader().getName());
                ImageLoader2.display(UrlUtils.getFullUrl(item.getUploader().getAvatar()), accountImageView, ImageLoader2.ImageType.USER);
            } else {
                accountTextView.setVisibility(View.INVISIBLE);
                accountImageView.setVisibility(View.INVISIBLE);
            }

            // The group icon marks items with more than one resource; a count of 1 or 0 hides it.
            if (item.getResourceCount() > 1)
                groupIconImageView.setVisibility(View.VISIBLE);
            else
                groupIconImageView.setVisibility(View.INVISIBLE);

            // The plain tag holds the URL, and the tag_first key holds the item that the
            // fragment's album click listener reads back.
            iconImageView.setTag(url);
            refreshView.setTag(item);
            refreshView.setOnClickListener(mRefreshListener);

            iconImageView.setTag(R.id.tag_first, item);
            // A placeholder chosen by position is set before the image load call at the end of
            // this method.
            iconImageView.setImageResource(ImageResources.getDefaultImage(position));
            iconImageView.setOnClickListener(mAlbumListener);

            ViewGroup.LayoutParams lp = iconImageView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Left rows use the first dimension and right rows the second, so heights alternate
            // down the staggered grid.
            if (viewType == TYPE_LEFT)
                lp.height = iconImageView.getContext().getResources().getDimensionPixelSize(R.dimen.photo_family_item_height1);
            else
                lp.height = iconImageView.getContext().getResources().getDimensionPixelSize(R.dimen.photo_family_item_height2);

            iconImageView.invalidate();
            accountTextView.invalidate();
            refreshView.invalidate();
            refreshImageView.invalidate();

            ImageLoader2.display(url, iconImageView, ImageLoader2.ImageType.ALBUM, true);
        }
    }

}
