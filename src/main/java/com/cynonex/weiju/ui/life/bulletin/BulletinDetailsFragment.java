/*
 * Keeps one Bulletin in mBulletin, draws it into the views, and runs every database or server step
 * as a loader whose result can replace that bulletin. onCreateView reads the argument and draws it
 * at once. onActivityCreated then starts the stored-copy load, and its callback chains the
 * full-text fetch when needed. Each task is handed the current mBulletin in its arguments. Every
 * change to mBulletin, whether from a click or a finished task, is followed by showBulletin.
 */
package com.cynonex.weiju.ui.life.bulletin;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.BulletinTask;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * One bulletin, given as "com.cynonex.weiju.bulletin": its title, publisher and time, text, the
 * vote it carries, its link and attachments, and its likes. BulletinTask 264 reads the stored
 * copy; the full text is fetched once from the server (263, after which the bulletin is flagged).
 * The like button likes (259) or unlikes (260) it.
 */
public class BulletinDetailsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = BulletinDetailsFragment.class.getCanonicalName();

    /**
     * The click handler, showBulletin and every loader share this bulletin; a finished task that
     * returns one replaces it.
     */
    Bulletin mBulletin;

    private TextView mTitleTextView;
    private TextView mTimeTextView;
    private TextView mContentTextView;
    private TextView mVoteTextView;
    private TextView mLinkTextView;
    private TextView mAttachmentTextView;
    private TextView mLikeTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.life_bulletin_details, container, false);
        mTitleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        mTimeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
        mContentTextView = (TextView) rootView.findViewById(R.id.contentTextView);
        mVoteTextView = (TextView) rootView.findViewById(R.id.voteTextView);
        mLinkTextView = (TextView) rootView.findViewById(R.id.linkTextView);
        mAttachmentTextView = (TextView) rootView.findViewById(R.id.attachmentTextView);
        mLikeTextView = (TextView) rootView.findViewById(R.id.likeTextView);

        // click tags: 259 like or unlike, 279 open the link
        mLikeTextView.setTag(259);
        mLikeTextView.setOnClickListener(this);
        mLinkTextView.setTag(279);
        mLinkTextView.setOnClickListener(this);

        // The arguments must hold the bulletin; it is drawn before any loader runs, so the
        // passed-in copy shows while the tasks work.
        mBulletin = (Bulletin) getArguments().getSerializable("com.cynonex.weiju.bulletin");
        showBulletin();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startTask(264);
    }

    @Override
    public void onClick(View v) {
        // Only the like and link views have this listener, and both got an Integer tag in
        // onCreateView, so the unboxing here never meets null.
        switch ((Integer) v.getTag()) {
            case 259:
                // The new state and count show at once. The task sends the action the liked flag
                // now asks for; without an answer it takes both back.
                boolean like = !mBulletin.getLiked();
                mBulletin.setLiked(like);
                // Example: liked false with 4 likes becomes liked true with 5, and loader 259
                // starts; a second tap goes back to false with 4 and starts 260.
                mBulletin.setLikeCount(mBulletin.getLikeCount() + (like ? 1 : -1));
                showBulletin();
                startTask(like ? 259 : 260);
                break;
            case 279:
                Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
                Bundle data = new Bundle();
                data.putString("com.cynonex.weiju.browser.url", mBulletin.getLinkUrl());
                data.putString("com.cynonex.weiju.browser.title", mBulletin.getTitle());
                intent.putExtra("com.cynonex.weiju.bundle", data);
                startActivity(intent);
                // The custom slide animation is applied only when the app config enables
                // transitions; otherwise the system default runs.
                if (AppConfig.isTransitionEnabled()) {
                    getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
                }
                break;
            default:
                break;
        }
    }

    private void startTask(int id) {
        // While detached there is no loader manager to use, so the request is dropped, not queued.
        if (getActivity() != null) {
            Bundle args = new Bundle();
            args.putSerializable("extra.object.bulletin", mBulletin);
            // initLoader on an id that still exists keeps the old loader and ignores the new args;
            // destroying first makes a fresh BulletinTask carry the current mBulletin, such as the
            // just-toggled liked flag.
            getActivity().getLoaderManager().destroyLoader(id);
            getActivity().getLoaderManager().initLoader(id, args, mLoaderCallbacks);
        }
    }

    private void showBulletin() {
        mTitleTextView.setText(mBulletin.getTitle());
        // A blank publisher falls back to the sender's name; if both are empty only the time
        // shows, because the name and its two-space gap are left out.
        String publisher = TextUtils.isEmpty(mBulletin.getPublisher()) ? mBulletin.getSenderName()
                : mBulletin.getPublisher();
        // A publish time of 0 or less counts as unset, so the record time is used.
        long time = mBulletin.getPublishTime() > 0 ? mBulletin.getPublishTime() : mBulletin.getTime();
        mTimeTextView.setText((TextUtils.isEmpty(publisher) ? "" : publisher + "  ")
                + TimeUtils.formatFullTime(time));
        mContentTextView.setText(mBulletin.getContent());

        if (mBulletin.getVoteType() != 0 && !TextUtils.isEmpty(mBulletin.getVoteTopic())) {
            mVoteTextView.setVisibility(View.VISIBLE);
            mVoteTextView.setText(getString(R.string.life_bulletin_vote, mBulletin.getVoteTopic(),
                    mBulletin.getVoteLimit()));
        } else {
            mVoteTextView.setVisibility(View.GONE);
        }
        mLinkTextView.setVisibility(TextUtils.isEmpty(mBulletin.getLinkUrl()) ? View.GONE : View.VISIBLE);
        if (mBulletin.getAttachmentCount() > 0) {
            mAttachmentTextView.setVisibility(View.VISIBLE);
            mAttachmentTextView.setText(getString(R.string.life_bulletin_attachment,
                    mBulletin.getAttachmentName(), mBulletin.getAttachmentCount()));
        } else {
            mAttachmentTextView.setVisibility(View.GONE);
        }
        // The label's string follows the liked flag and takes the count as its argument, and the
        // selected state mirrors the same flag.
        mLikeTextView.setText(getString(mBulletin.getLiked() ? R.string.life_bulletin_liked
                : R.string.life_bulletin_like, mBulletin.getLikeCount()));
        mLikeTextView.setSelected(mBulletin.getLiked());
    }

    // Loader ids: 264 stored copy, 263 full text from the server, 259 like, 260 unlike
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // One loader class serves all four ids; each gets the bulletin as it stands when
            // started.
            return new BulletinTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // A result that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            // The finished loader is destroyed so the same id can be started again with new args
            // and this result is not delivered a second time.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            BulletinTask task = (BulletinTask) loader;
            // A task that returns no bulletin leaves the shown one as it is; one that does
            // replaces it, liked flag and count included.
            if (task.resultBulletin != null) {
                mBulletin = task.resultBulletin;
                showBulletin();
            }
            switch (loader.getId()) {
                case 264:
                    // The text is fetched from the server until a fetch has flagged the bulletin.
                    if (result.isValid() && !mBulletin.getFlagged()) {
                        startTask(263);
                    }
                    break;
                case 263:
                case 259:
                case 260:
                    // Failures of the server steps show the server's message as a toast; the
                    // stored read, id 264, stays silent.
                    if (!result.isValid()) {
                        ToastUtils.show(getActivity(), result.getUserMessage());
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
}
