package com.cynonex.weiju.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cynonex.weiju.utils.Logger2;

import java.io.IOException;

/**
 * Plays one sound file, local path or URL, with MediaPlayer; the callback hears of its end or its
 * failure. Without a context (null) only file paths and http URLs can be played; with one, content
 * URIs too. A source that cannot be opened is reported on the main thread after play returns, as
 * MediaPlayer reports its own errors, so a caller that starts showing the playback right after
 * play sees the failure after that.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioPlayer";

    private final Context context;

    private MediaPlayer player;

    private PlayerCallback callback;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /** Stops what is playing and starts pathOrUrl once it is prepared. */
    public void play(String pathOrUrl) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (context != null) {
                player.setDataSource(context, Uri.parse(pathOrUrl));
            } else {
                player.setDataSource(pathOrUrl);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, "play " + pathOrUrl + ": " + e);
            final MediaPlayer failed = player;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.warn(TAG, "error " + what + "/" + extra);
        if (callback != null) {
            callback.onError(mp, what, extra);
        }
        return true;
    }
}
