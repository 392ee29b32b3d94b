package com.cynonex.weiju.audio;

import android.media.MediaPlayer;

/**
 * Told how an AudioPlayer's playback ended.
 */
public interface PlayerCallback {

    void onError(MediaPlayer player, int what, int extra);

    void onCompletion(MediaPlayer player);
}
