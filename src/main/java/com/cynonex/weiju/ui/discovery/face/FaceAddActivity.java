/*
 * Plays a wave audio file for the user's current apartment when the play button is tapped. A tap
 * goes through loadAndPlayWave, which either flags a play request for a load already running or
 * starts a WaveResTask loader with the apartment's device id. onLoadFinished stores the local file
 * path and/or the network URL, and it calls playWave when a play was requested. The AudioPlayer is
 * made on first play and prefers the local file over the URL. It is released on a player error or
 * in onDestroy.
 */
package com.cynonex.weiju.ui.discovery.face;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.audio.AudioPlayer;
import com.cynonex.weiju.audio.PlayerCallback;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.WaveResTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

public class FaceAddActivity extends BaseActivity {

    /**
     * Set from the loader result, and playWave tries this before mWaveNetUrl.
     */
    String mWaveLocalFile = null;
    String mWaveNetUrl = null;

    AudioPlayer mAudioPlayer = null;

    /**
     * Set by each tap, and onLoadFinished plays only when it is true, except in the
     * downloaded-path error case.
     */
    boolean isPlayingAfterLoader = false;
    boolean isLoadingFile = false;

    private LoaderManager.LoaderCallbacks<ServiceException> mWaveLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ServiceException>() {
                @Override
                public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
                    LoaderUtils.showLoading(FaceAddActivity.this, id);
                    return new WaveResTask(FaceAddActivity.this, args);
                }

                @Override
                public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
                    // The loader is destroyed right after delivery, so its result isn't delivered
                    // again and the next load starts fresh.
                    getLoaderManager().destroyLoader(loader.getId());
                    LoaderUtils.hideLoading(loader.getId());
                    isLoadingFile = false;
                    WaveResTask task = (WaveResTask) loader;
                    if (result.isValid()) {
                        mWaveLocalFile = task.getFilePath();
                        mWaveNetUrl = task.getUrl();
                        if (isPlayingAfterLoader) {
                            playWave();
                        }
                    } else {
                        // With DOWNLOAD_ERROR only the URL is taken, so playback streams from
                        // the network.
                        if (result.getCode() == ServiceException.ResultCode.DOWNLOAD_ERROR) {
                            mWaveNetUrl = task.getUrl();
                            if (isPlayingAfterLoader) {
                                playWave();
                            }
                        } else if (!TextUtils.isEmpty(task.getFilePath())) {
                            mWaveLocalFile = task.getFilePath();
                            playWave();
                        } else {
                            // The user sees the task's message only when neither a valid result
                            // nor a usable file exists.
                            ToastUtils.show(FaceAddActivity.this, result.getUserMessage());
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<ServiceException> loader) {
                }
            };

    private PlayerCallback mWavePlayCallback = new PlayerCallback() {
        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            ToastUtils.show(FaceAddActivity.this, R.string.common_wave_player_fail);
            // Released and cleared so the next playWave builds a new player.
            if (mAudioPlayer != null) {
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.discovery_face_title);
        }
        addContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackStart(this);
    }

    @Override
    protected void onPause() {
        // trackEnd pairs with trackStart in onResume.
        PageTracker.getInstance().trackEnd(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        super.onDestroy();
    }

    private void addContentView() {
        ViewGroup containerView = (ViewGroup) findViewById(R.id.emptyContainer);
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated without attaching, then added to emptyContainer below, so the container
        // supplies the layout params.
        View contentView = inflater.inflate(R.layout.discover_faceadd_content, containerView, false);
        /* 为播放按钮设置监听器 */
        Button playButton = (Button) contentView
                .findViewById(R.id.discover_face_play_btn);
        // onClick matches this tag to start loading and playing.
        playButton.setTag(Integer.valueOf(308));
        playButton.setOnClickListener(this);
        containerView.addView(contentView);
    }

    @Override
    public void onClick(View v) {
        Integer action = (Integer) v.getTag();
        if (action == 308) {
            loadAndPlayWave();
        }
        // Every click also reaches BaseActivity's handler, after the play check.
        super.onClick(v);
    }

    /**
     * Both branches request playback. When no load is running, each tap starts a new load even if
     * a file or URL is already stored.
     */
    private void loadAndPlayWave() {
        if (isLoadingFile) {
            isPlayingAfterLoader = true;
        } else {
            isPlayingAfterLoader = true;
            loadAKeyFile();
        }
    }

    final void playWave() {
        // The player is created once and reused, and a tap while it is playing does nothing, so
        // playback is not restarted.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(null);
            mAudioPlayer.setCallback(mWavePlayCallback);
        } else if (mAudioPlayer.isPlaying()) {
            return;
        }
        if (!TextUtils.isEmpty(mWaveLocalFile)) {
            mAudioPlayer.play(mWaveLocalFile);
        } else if (!TextUtils.isEmpty(mWaveNetUrl)) {
            mAudioPlayer.play(mWaveNetUrl);
        } else {
            ToastUtils.show(this, "get resources error!");
        }
    }

    private void loadAKeyFile() {
        ApartmentInfo currentApartmentInfo = AccountSettings.getCurrentApartment(this);
        // Without a current apartment nothing is loaded, no message appears, and isLoadingFile
        // stays false.
        if (currentApartmentInfo != null) {
            isLoadingFile = true;
            Bundle bundle = new Bundle();
            bundle.putString("extra.wave.res.devid", currentApartmentInfo.getDeviceId());
            // initLoader reuses an existing loader with the same id, so that loader is destroyed
            // first to force a new WaveResTask with this bundle.
            getLoaderManager().destroyLoader(343);
            getLoaderManager().initLoader(343, bundle, mWaveLoaderCallbacks);
        }
    }

}
