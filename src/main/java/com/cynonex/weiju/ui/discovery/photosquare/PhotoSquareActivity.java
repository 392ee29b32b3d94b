/*
 * Shows the community photo-square posts in a staggered grid and tracks uploads to it. onCreate
 * builds the views, registers a receiver for upload progress and completion, and starts the server
 * sync. The sync's result fills the grid and then starts the summary load, while the stored read
 * runs after an upload starts or ends. The receiver writes mTaskID and mProgress, which the
 * adapter reads to draw the progress of the matching post. Each load goes through startLoader,
 * which destroys the loader first so every call runs a new task, and each finish destroys it
 * again.
 */
package com.cynonex.weiju.ui.discovery.photosquare;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.album.QiNiuService;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.task.PhotoSquareTask;
import com.cynonex.weiju.ui.activity.ListBaseActivity;
import com.cynonex.weiju.ui.image.ImagePhotoSquareActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.cynonex.weiju.ui.widget.StaggeredGridView.StaggeredGridView;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.ui.widget.VerticalProgressBar;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.ImageResources;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo square: the posts of the community's residents in the album grid the family album
 * uses (its layouts, upload flow and viewer). PhotoSquareTask 1 syncs the posts from the server
 * into the database, 3 reads them back, 466 (after the sync) sums up the user's own posts in the
 * subtitle. The add button uploads pictures to the square (album type 2); an upload that failed is
 * retried from its row. A post opens in ImagePhotoSquareActivity.
 */
public class PhotoSquareActivity extends ListBaseActivity {

    public static final String TAG = PhotoSquareActivity.class.getCanonicalName();

    StaggeredGridView mStaggeredGridView;
    TopTipBar mNewMsgTipBar;
    ProgressBar mLoadProgressBar;
    View mEmptyView;
    ImageView mAddImageView;

    /**
     * Final and filled in place by showPosts, so the adapter, which reads it directly, always sees
     * the current posts.
     */
    final List<PhotoSquare> mList = new ArrayList<PhotoSquare>();
    SquareAdapter mAdapter;

    /** Upload in progress ("id_albumType") and its percentage; "" when none. */
    String mTaskID = "";
    int mProgress = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so progress updates arrive for the
     * activity's whole life, also while another screen is in front.
     */
    private BroadcastReceiver mUIReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.discovery_item_square);
        }
        addContentView();

        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(QiNiuService.ACTION_ALBUM_UPDATE_PROGRESS);
        filter.addAction(QiNiuService.ACTION_ALBUM_UPDATE_COMPLETE);
        registerReceiver(mUIReceiver, filter);

        // The sync shows the loading indicator; the grid stays empty until it finishes.
        loadNewData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set by the picker once it has started an upload: the new post shows at once.
        if (((Boolean) AccountSettings.get(this, "key.ui.upload.album")).booleanValue()) {
            // Cleared before loading, so the same upload does not reload the grid on the next
            // start.
            AccountSettings.put(this, "key.ui.upload.album", false);
            loadOldData();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mUIReceiver);
        super.onDestroy();
    }

    private void addContentView() {
        ViewGroup containerView = (ViewGroup) findViewById(R.id.emptyContainer);
        View rootView = getLayoutInflater().inflate(R.layout.album_upload_pulltorefresh, containerView, false);
        mAddImageView = (ImageView) rootView.findViewById(R.id.addImageView);
        mStaggeredGridView = (StaggeredGridView) rootView.findViewById(R.id.staggeredGridView);
        mLoadProgressBar = (ProgressBar) rootView.findViewById(R.id.loadProgressBar);
        mNewMsgTipBar = (TopTipBar) rootView.findViewById(R.id.tv_unread_new_message_count_tip_bar);
        mEmptyView = rootView.findViewById(R.id.emptyView);

        // click tags: 258 add, 274 the empty view's "try"
        mAddImageView.setTag(258);
        mAddImageView.setOnClickListener(this);
        ((ImageView) mEmptyView.findViewById(R.id.emptyTipImageView)).setImageResource(R.drawable.ic_album_empty);
        ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.photo_square_empty_tip);
        TextView tryTextView = (TextView) mEmptyView.findViewById(R.id.tryTextView);
        tryTextView.setText(R.string.discovery_album_try);
        tryTextView.setTag(274);
        tryTextView.setOnClickListener(this);
        // Invisible, not gone, until the first result decides between the grid and the empty view.
        mEmptyView.setVisibility(View.INVISIBLE);

        mAdapter = new SquareAdapter();
        mStaggeredGridView.setAdapter(mAdapter);
        mStaggeredGridView.setSelector(R.color.transparent);
        containerView.addView(rootView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch ((Integer) v.getTag()) {
            case 258:
            case 274:
                // Both buttons open the picker with upload command 1 and the square type, so the
                // chosen pictures go to the photo square.
                Intent intent = new Intent(this, AlbumSelectedActivity.class);
                intent.putExtra("upload_command", 1);
                intent.putExtra("com.cynonex.weijukey.add.photo", QiNiuService.TYPE_SQUARE);
                startActivity(intent);
                if (AppConfig.isTransitionEnabled()) {
                    overridePendingTransition(R.anim.a1, R.anim.a2);
                }
                break;
            default:
                break;
        }
    }

    /*=========== data ===========*/

    // Loader ids: 1 sync from the server, 3 stored posts, 466 the user's own posts summed up
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Only the sync shows the loading indicator; the stored read and the summary run
            // without it.
            if (id == 1) {
                LoaderUtils.showLoading(PhotoSquareActivity.this, 1);
            }
            return new PhotoSquareTask(PhotoSquareActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Destroyed at once, so the next startLoader with this id runs a new task.
            getLoaderManager().destroyLoader(loader.getId());
            PhotoSquareTask task = (PhotoSquareTask) loader;
            switch (loader.getId()) {
                case 1:
                    LoaderUtils.hideLoading(1);
                    // Hidden once the sync finishes, whether or not it succeeded.
                    mLoadProgressBar.setVisibility(View.INVISIBLE);
                    if (result.isValid()) {
                        // The tip bar reports how many posts the sync inserted.
                        mNewMsgTipBar.setNewCount(task.insertedCount, TAG, false, TopTipBar.Type.AUTO);
                    } else {
                        mNewMsgTipBar.setError(result.getUserMessage());
                    }
                    // The sync ends by reading the stored posts back, whatever it fetched.
                    showPosts(task.photoSquares);
                    // The summary stores the user's posts too: run after the sync, not beside it,
                    // so that both do not add the same post.
                    loadSummary();
                    break;
                case 3:
                    // A failed stored read leaves the grid as it was, with no message.
                    if (result.isValid()) {
                        showPosts(task.photoSquares);
                    }
                    break;
                case 466:
                    if (result.isValid()) {
                        // Left unchanged when the summary fails.
                        setSubTitle(getString(R.string.photo_square_summary, task.groupCount,
                                task.resourceCount, task.supportCount));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    private void showPosts(List<PhotoSquare> posts) {
        // A null list keeps the current posts, but the empty view and the add button are still
        // shown or hidden from them.
        if (posts != null) {
            mList.clear();
            mList.addAll(posts);
        }
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        // Without posts the empty view's button adds pictures instead.
        mAddImageView.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
        // The adapter reads mList directly, so this call is all it needs after the list changes.
        mAdapter.notifyDataSetChanged();
    }

    final void loadNewData() {
        // The sync loader; its finish also starts the summary.
        startLoader(1, new Bundle());
    }

    final void loadOldData() {
        // Reads the stored posts only, without asking the server.
        startLoader(3, new Bundle());
    }

    final void loadSummary() {
        Account account = AccountSettings.getAccount(this);
        // Without an account in AccountSettings no summary is loaded and the subtitle stays unset.
        if (account != null) {
            Bundle args = new Bundle();
            args.putString("extra.account.key", account.getAccountKey());
            args.putBoolean("extra.sync_server", true);
            startLoader(466, args);
        }
    }

    private void startLoader(int id, Bundle args) {
        // initLoader alone would reuse a live loader with this id and ignore the new arguments;
        // destroying it first makes each call start over.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, mLoaderCallbacks);
    }

    /**
     * Upload progress of a post, and its end, from QiNiuService.
     */
    class UIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (QiNiuService.ACTION_ALBUM_UPDATE_PROGRESS.equals(intent.getAction())) {
                // count defaults to 1, so a broadcast without it cannot divide by zero below.
                int index = intent.getIntExtra("com.cynonex.weiju.index", 0);
                int count = intent.getIntExtra("com.cynonex.weiju.count", 1);
                int progress = intent.getIntExtra("com.cynonex.weiju.progress", 0);
                // overall progress across the files of the post, as in the family album
                mTaskID = intent.getStringExtra("com.cynonex.weiju.task_id");
                // Integer division applies to each term: index 1 of count 3 at progress 50 gives
                // 100/3 = 33 plus 50/3 = 16, so 49.
                mProgress = index * 100 / count + progress / count;
                // Redraws every cell, but only the cell whose task id equals mTaskID shows the new
                // percentage.
                mAdapter.notifyDataSetChanged();
            } else if (QiNiuService.ACTION_ALBUM_UPDATE_COMPLETE.equals(intent.getAction())) {
                // A completion without the failed extra counts as a failure, because the default
                // is true.
                if (intent.getBooleanExtra("com.cynonex.weiju.failed", true)) {
                    mNewMsgTipBar.setError(ServiceException.messageForCode(
                            intent.getIntExtra("com.cynonex.weiju.result.code", ServiceException.ResultCode.FAILED)));
                }
                // Clears the progress state before the reload, so the redrawn cells show no stale
                // percentage.
                mTaskID = "";
                mProgress = 0;
                // Reads the stored posts to show the upload's final state; the server is not
                // asked.
                loadOldData();
            }
        }
    }

    /**
     * Retries a failed upload: state 6 asks QiNiuService to restart the post (cmd 3), state 5 to
     * queue it again (cmd 2).
     */
    private View.OnClickListener mRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoSquare post = (PhotoSquare) v.getTag();
            Intent intent = new Intent(PhotoSquareActivity.this, QiNiuService.class);
            // The same "id_albumType" form the adapter builds, so the progress broadcasts for the
            // retry match this post's cell.
            intent.putExtra("com.cynonex.weiju.task_id", post.getId() + "_" + post.getAlbumType());
            intent.putExtra("com.cynonex.weijukey.add.photo", QiNiuService.TYPE_SQUARE);
            // Any other status sends no cmd extra; the button is visible only for 5 and 6 (see
            // getView).
            if (post.getStatus().intValue() == 6) {
                intent.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_UPDATE_TASK);
            } else if (post.getStatus().intValue() == 5) {
                intent.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_ADD_TASK);
            }
            // Hidden at once, so a second tap cannot send the same retry; the next redraw shows it
            // again while the status is still 5 or 6.
            v.setVisibility(View.INVISIBLE);
            startService(intent);
        }
    };

    private View.OnClickListener mAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The post comes from tag_first, which getView sets on every bind, so a recycled cell
            // opens the post it currently shows.
            PhotoSquare post = (PhotoSquare) view.getTag(R.id.tag_first);
            Intent intent = new Intent(PhotoSquareActivity.this, ImagePhotoSquareActivity.class);
            intent.putExtra("com.cynonex.weiju.id", post.getId().longValue());
            // The viewer opens at the first photo of the post.
            intent.putExtra("com.cynonex.weiju.offset", 0);
            startActivity(intent);
        }
    };

    /**
     * Cells of the grid, drawn as the family album draws its own: cover, date and time, the
     * uploader, a mark for posts of several photos, and the upload state (1 done, 4 uploading, 5
     * and 6 failed with a retry button).
     */
    class SquareAdapter extends BaseAdapter {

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
            // The position doubles as the id; the list has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; a recycled cell is bound again in full below.
                convertView = LayoutInflater.from(PhotoSquareActivity.this).inflate(R.layout.album_upload_listitem, null);
            }
            PhotoSquare post = mList.get(position);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            ImageView accountImageView = (ImageView) convertView.findViewById(R.id.accountCircleView);
            TextView accountTextView = (TextView) convertView.findViewById(R.id.accountTextView);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            ImageView groupIconImageView = (ImageView) convertView.findViewById(R.id.groupIcomImageView);
            VerticalProgressBar progressBar = (VerticalProgressBar) convertView.findViewById(R.id.progressbar);
            View refreshView = convertView.findViewById(R.id.refreshView);

            // A post without a status counts as 1, so it draws as done, with no progress and no
            // retry.
            int status = post.getStatus() == null ? 1 : post.getStatus().intValue();
            String taskID = post.getId() + "_" + post.getAlbumType();
            // The percentage text shows only on the cell whose upload is the one being broadcast;
            // other uploading cells show their bar at 0 without text.
            progressBar.setTextIsDisplayable(status == 4 && mTaskID.equals(taskID));
            if (status == 4) {
                progressBar.setProgress(mTaskID.equals(taskID) ? mProgress : 0);
            } else {
                // Status 6 gives 0, and every other state gives -1.
                progressBar.setProgress(status == 6 ? 0 : -1);
            }
            // The retry button shows only for the failed states 5 and 6, and it is tagged with the
            // post for mRefreshListener.
            refreshView.setVisibility(status == 5 || status == 6 ? View.VISIBLE : View.INVISIBLE);
            refreshView.setTag(post);
            refreshView.setOnClickListener(mRefreshListener);

            dateTextView.setText(TimeUtils.formatDate(post.getTime()));
            timeTextView.setText(TimeUtils.formatTime(post.getTime()));
            // Posts without an uploader hide the name and avatar but keep their space, as
            // INVISIBLE.
            if (post.getUploader() != null) {
                accountTextView.setVisibility(View.VISIBLE);
                accountImageView.setVisibility(View.VISIBLE);
                accountTextView.setText(post.getUploader().getNickname());
                ImageLoader2.display(UrlUtils.getFullUrl(post.getUploader().getAvatar()), accountImageView,
                        ImageLoader2.ImageType.USER);
            } else {
                accountTextView.setVisibility(View.INVISIBLE);
                accountImageView.setVisibility(View.INVISIBLE);
            }

            // A null media list counts as no photos: no several-photos mark, and only the default
            // image.
            int photoCount = post.getMediaList() == null ? 0 : post.getMediaList().size();
            groupIconImageView.setVisibility(photoCount > 1 ? View.VISIBLE : View.INVISIBLE);

            // Alternating heights give the grid its staggered rows.
            ViewGroup.LayoutParams lp = iconImageView.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(position % 2 == 0
                    ? R.dimen.photo_family_item_height1 : R.dimen.photo_family_item_height2);
            // Tagged with the post for mAlbumListener, which binds a recycled cell to its new
            // post.
            iconImageView.setTag(R.id.tag_first, post);
            iconImageView.setOnClickListener(mAlbumListener);
            // A default picture chosen by position shows until the first media's image loads, or
            // stays when the post has no media.
            iconImageView.setImageResource(ImageResources.getDefaultImage(position));
            if (photoCount > 0) {
                // The first media of the post is its cover.
                ImageLoader2.display(StorageUtils.getPhotoUrl(post.getMediaList().get(0)), iconImageView,
                        ImageLoader2.ImageType.ALBUM, true);
            }
            return convertView;
        }
    }
}
