/*
 * Shows one visitor invitation with a play control for its sound key and a day-grouped list of its
 * uses. onCreate builds the views, shows the newest stored invitation at once and starts a server
 * fetch of all invitations, which switches to a newer one when it finishes. Every showInvitation
 * call starts two usage loads, stored and newest server page, and each finished load replaces the
 * whole list. All loads go through startLoader, which destroys a loader before creating it again
 * so each run uses its new arguments, and the finish callbacks destroy it once more.
 */
package com.cynonex.weiju.ui.discovery.invitation;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.audio.AudioPlayer;
import com.cynonex.weiju.db.base.Invitation;
import com.cynonex.weiju.db.base.InvitationUsage;
import com.cynonex.weiju.db.data.InvitationHelper;
import com.cynonex.weiju.guide.InvitationGuideActivity;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.task.IntentConstants;
import com.cynonex.weiju.task.InvitationListTask;
import com.cynonex.weiju.task.InvitationUsageTask;
import com.cynonex.weiju.task.WaveResTask;
import com.cynonex.weiju.ui.activity.ListBaseActivity;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.image.ImageInvitationUsageActivity;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The visitor invitation: its sound key, played for the visitor (WaveResTask 341 downloads it),
 * and the times it was used at a door station, grouped by day. The uses are read from the database
 * (InvitationUsageTask 3), then the newest page is fetched from the server into it (1); the row
 * where the next server page starts loads that page when tapped (2). A use's snapshot opens in the
 * image viewer. The bar's clear button deletes the invitation (4). The guide shows on first use.
 * The invitation is the newest one stored; the account's invitations are fetched into the database
 * each time the screen opens (InvitationListTask 5).
 */
public class InvitationListActivity extends ListBaseActivity implements AdapterView.OnItemClickListener,
        DialogCallback {

    public static final String TAG = InvitationListActivity.class.getCanonicalName();

    /**
     * The invitation on screen, or null when none is stored. Once set non-null it is only
     * replaced, never cleared, because the refresh path passes only a non-null newest invitation
     * to showInvitation.
     */
    Invitation mInvitation;

    ListView mListView;
    View mEmptyView;
    TopTipBar mNewMsgTipBar;
    View mPlayView;

    /**
     * Backing list shared with mAdapter; loads replace its contents in place, so the adapter keeps
     * the same reference.
     */
    List<InvitationUsage> mList;
    UsageAdapter mAdapter;

    /**
     * Created on the first play and released in onDestroy.
     */
    AudioPlayer mAudioPlayer;

    /**
     * Added for the first shown invitation and kept; the null check in showInvitation prevents a
     * second clear button.
     */
    ImageView mClearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.discovery_item_invitation);
        }
        // Must run before showInvitation, which writes into mPlayView and mEmptyView, both created
        // here.
        addContentView();

        // Until the guide has been opened once its key holds no false.
        if (!Boolean.FALSE.equals(AccountSettings.get(this, "key.invitation.guide."))) {
            startActivity(new Intent(this, InvitationGuideActivity.class));
        }

        showInvitation(findInvitation());
        // The account's invitations are fetched from the server (5); a newer one is then shown.
        getLoaderManager().destroyLoader(5);
        // Destroying before initLoader forces a new task even if a loader with id 5 is still
        // alive.
        getLoaderManager().initLoader(5, new Bundle(), mInvitationLoaderCallbacks);
    }

    /**
     * Shows the invitation: its sound key and its uses (the stored ones, then the server's newest
     * page). Without one the screen says there is none.
     */
    final void showInvitation(Invitation invitation) {
        mInvitation = invitation;
        if (mInvitation == null) {
            // Hiding the play view keeps loadWave from being reached without an invitation.
            mPlayView.setVisibility(View.GONE);
            ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.invitation_list_none);
        } else {
            mPlayView.setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.invitation_list_empty_tip);
            if (mClearView == null) {
                mClearView = addViewClear();
            }
            // Both loads replace the whole list, so whichever finishes last decides what is shown.
            loadLocal();
            loadNewest();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        super.onDestroy();
    }

    private void addContentView() {
        // Inflated against emptyContainer for its layout params, but attached only by the addView
        // at the end.
        ViewGroup containerView = (ViewGroup) findViewById(R.id.emptyContainer);
        View contentView = getLayoutInflater().inflate(R.layout.invitation_list_content, containerView, false);
        mListView = (ListView) contentView.findViewById(R.id.listview);
        mNewMsgTipBar = (TopTipBar) contentView.findViewById(R.id.tip_bar);
        mEmptyView = contentView.findViewById(R.id.emptyView);
        ((ImageView) mEmptyView.findViewById(R.id.emptyTipImageView)).setImageResource(R.drawable.ic_discovery_invitation);
        ((TextView) mEmptyView.findViewById(R.id.emptyTipTextView)).setText(R.string.invitation_list_empty_tip);
        mPlayView = contentView.findViewById(R.id.playTextView);
        // 308 plays the sound key
        mPlayView.setTag(308);
        mPlayView.setOnClickListener(this);

        mList = new ArrayList<InvitationUsage>();
        mAdapter = new UsageAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // The list itself switches to mEmptyView whenever the adapter is empty, so no other code
        // toggles it.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        containerView.addView(contentView);
    }

    /**
     * The newest stored invitation, or null when none is stored.
     */
    private Invitation findInvitation() {
        // Keeps the invitation with the greatest generate time; the comparison is strict, so on a
        // tie the first one from getAll wins. For example, with times 5, 9, 9 the first 9 is kept.
        Invitation newest = null;
        for (Invitation invitation : InvitationHelper.getInstance(this).getAll()) {
            if (newest == null || invitation.getGenerateTime() > newest.getGenerateTime()) {
                newest = invitation;
            }
        }
        return newest;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the play view is tagged 308 here; every click is passed to super.onClick first.
        if ((Integer) v.getTag() == 308) {
            loadWave();
        }
    }

    /**
     * The clear button: asks before the invitation is deleted.
     */
    @Override
    protected void onClear() {
        // The dialog reports back through callback, with DELETE as its tag.
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(this,
                getString(R.string.invitation_list_confirm_delete), ConfirmDialog.DELETE);
        dialog.setCallback(this);
        dialog.show();
    }

    @Override
    public void callback(View source, int what, Object tag) {
        // Only the DELETE confirmation with what 265 starts the delete; other callbacks are
        // ignored.
        if (what == 265 && ConfirmDialog.DELETE.equals(tag)) {
            Bundle args = new Bundle();
            args.putLong("extra.invitation.id", mInvitation.getInvitationId());
            // The delete result is handled in onLoadFinished, which closes the screen on success.
            startLoader(IntentConstants.ACTION_DELETE, args, mUsageLoaderCallbacks);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mList directly, which matches the rows because the adapter shares this
        // list.
        InvitationUsage usage = mList.get(position);
        // A placeholder row marks where the next server page starts, and its id is the cursor for
        // that page. Otherwise only rows of a type other than 7 with a non-empty snapshot URL open
        // the viewer, so date rows and uses without a snapshot do nothing.
        if (usage.isPlaceholder()) {
            Bundle args = usageArgs();
            args.putInt("extra.cursor", (int) usage.getId());
            args.putInt("extra.begin.id", 0);
            args.putInt("extra.end.id", 0);
            startLoader(IntentConstants.ACTION_LOAD_RANGE, args, mUsageLoaderCallbacks);
        } else if (usage.getType() != 7 && !TextUtils.isEmpty(usage.getContent())) {
            // The viewer pages through all stored uses, opening at this one.
            Intent intent = new Intent(this, ImageInvitationUsageActivity.class);
            intent.putExtra("com.cynonex.weiju.cursor", (int) usage.getId());
            intent.putExtra("com.cynonex.weiju.begin.id", 0);
            // The same 0 to Integer.MAX_VALUE id range that loadLocal reads.
            intent.putExtra("com.cynonex.weiju.end.id", Integer.MAX_VALUE);
            intent.putExtra("com.cynonex.weiju.id", (int) mInvitation.getInvitationId());
            startActivity(intent);
            if (AppConfig.isTransitionEnabled()) {
                overridePendingTransition(R.anim.a1, R.anim.a2);
            }
        }
    }

    /*=========== data ===========*/

    private Bundle usageArgs() {
        // Base arguments shared by every usage load, so all of them are scoped to mInvitation and
        // carry the same group flag; mInvitation must be non-null here.
        Bundle args = new Bundle();
        args.putLong("extra.invitation.id", mInvitation.getInvitationId());
        args.putBoolean("extra.group", true);
        return args;
    }

    final void loadLocal() {
        Bundle args = usageArgs();
        // The id range 0 to Integer.MAX_VALUE covers every stored use of the invitation.
        args.putInt("extra.begin.id", 0);
        args.putInt("extra.end.id", Integer.MAX_VALUE);
        args.putLong("extra.time", 0);
        startLoader(IntentConstants.ACTION_LOAD_LOCAL, args, mUsageLoaderCallbacks);
    }

    final void loadNewest() {
        Bundle args = usageArgs();
        // Cursor 0 asks for the newest server page; for later pages onItemClick passes a
        // placeholder's id instead.
        args.putInt("extra.cursor", 0);
        args.putInt("extra.begin.id", 0);
        startLoader(IntentConstants.ACTION_LOAD, args, mUsageLoaderCallbacks);
    }

    final void loadWave() {
        // A tap while the key is still playing is ignored, instead of restarting the download and
        // the playback.
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("extra.path", mInvitation.getAudioUrl());
        args.putBoolean("extra.res.reloadfromserver", false);
        startLoader(341, args, mWaveLoaderCallbacks);
    }

    private void startLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<ServiceException> callbacks) {
        // initLoader alone would reuse a live loader with this id and ignore the new args;
        // destroying it first makes every call run a new task.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, callbacks);
    }

    // Loader ids: 1 newest page from the server, 2 the page at a placeholder, 3 stored, 4 delete
    private LoaderManager.LoaderCallbacks<ServiceException> mUsageLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Only the delete shows the loading indicator, under id 4, which onLoadFinished hides
            // with the same id.
            if (id == IntentConstants.ACTION_DELETE) {
                LoaderUtils.showLoading(InvitationListActivity.this, 4);
            }
            return new InvitationUsageTask(InvitationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Destroyed at once, so the next startLoader for this id creates a new task rather
            // than redelivering this result.
            getLoaderManager().destroyLoader(loader.getId());
            InvitationUsageTask task = (InvitationUsageTask) loader;
            if (loader.getId() == IntentConstants.ACTION_DELETE) {
                LoaderUtils.hideLoading(4);
                // On success the screen finishes; on failure it stays and shows the result's
                // message in a toast.
                if (result.isValid()) {
                    finish();
                } else {
                    ToastUtils.show(InvitationListActivity.this, result.getUserMessage());
                }
                return;
            }
            if (result.isValid()) {
                if (loader.getId() == IntentConstants.ACTION_LOAD) {
                    // Only the server page reports its new uses to the tip bar; stored reads do
                    // not.
                    mNewMsgTipBar.setNewCount(task.newCount, TAG, false, TopTipBar.Type.AUTO);
                }
                // A load that returned no list leaves the current rows; otherwise the rows are
                // replaced, not merged.
                if (task.usages != null) {
                    mList.clear();
                    mList.addAll(task.usages);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // A failed list load, stored or from the server, shows its message in the tip bar
                // and keeps the rows.
                mNewMsgTipBar.setError(result.getUserMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    // Loader id 5: the account's invitations from the server
    private LoaderManager.LoaderCallbacks<ServiceException> mInvitationLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new InvitationListTask(InvitationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            getLoaderManager().destroyLoader(loader.getId());
            // On failure the shown invitation stays as it is.
            if (!result.isValid()) {
                mNewMsgTipBar.setError(result.getUserMessage());
                return;
            }
            // Re-reads the database that the task has just filled, and switches only when the
            // newest id differs, so an unchanged invitation does not start a second pair of usage
            // loads.
            Invitation newest = findInvitation();
            if (newest != null && (mInvitation == null
                    || newest.getInvitationId() != mInvitation.getInvitationId())) {
                showInvitation(newest);
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ServiceException> mWaveLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The loading indicator takes loader id 341, and onLoadFinished hides it with the same
            // id.
            LoaderUtils.showLoading(InvitationListActivity.this, id);
            return new WaveResTask(InvitationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            WaveResTask task = (WaveResTask) loader;
            // A file that could not be downloaded is played from its address.
            String source = result.isValid() ? task.getFilePath() : mInvitation.getAudioUrl();
            // With neither a file path nor a URL nothing plays, and the result's message is shown
            // in a toast.
            if (TextUtils.isEmpty(source)) {
                ToastUtils.show(InvitationListActivity.this, result.getUserMessage());
                return;
            }
            if (mAudioPlayer == null) {
                // One player per screen, reused for each play and released in onDestroy.
                mAudioPlayer = new AudioPlayer(null);
            }
            mAudioPlayer.play(source);
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    /**
     * Rows: a date row before each day, the uses (snapshot, door station, time), and a "load
     * earlier" row where the next server page starts.
     */
    static class UsageAdapter extends DataListAdapter<InvitationUsage> {

        UsageAdapter(Context context, List<InvitationUsage> list) {
            super(context, list);
        }

        @Override
        public boolean isGroup(int position) {
            // Rows of type 7 are reported as group rows; onItemClick ignores the same type.
            return mList.get(position).getType() == 7;
        }

        @Override
        public long getTime(int position) {
            return mList.get(position).getTime();
        }

        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and each branch below sets all three views, so a reused row
                // shows no stale content.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.invitation_usage_listitem, parent, false);
            }
            InvitationUsage usage = mList.get(position);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            if (usage.isPlaceholder()) {
                // The placeholder hides the snapshot and clears the time, keeping only the
                // load-more text.
                iconImageView.setVisibility(View.GONE);
                titleTextView.setText(R.string.invitation_list_load_more);
                timeTextView.setText("");
            } else {
                iconImageView.setVisibility(View.VISIBLE);
                // The snapshot URL is the use's content, the same field onItemClick checks before
                // opening the viewer.
                ImageLoader2.display(usage.getContent(), iconImageView, ImageLoader2.ImageType.IMAGE);
                titleTextView.setText(usage.getTitle());
                timeTextView.setText(TimeUtils.formatTime(usage.getTime()));
            }
            return convertView;
        }
    }
}
