/*
 * Reacts to the end of wave key playback. Completion or error restarts the fragment's ring
 * animation, and an error also shows a failure toast and releases the player so that playWave
 * builds a new one next time.
 */
package com.cynonex.weiju.ui.homepage.security;

import android.media.MediaPlayer;

import com.cynonex.weiju.R;
import com.cynonex.weiju.audio.PlayerCallback;
import com.cynonex.weiju.utils.ToastUtils;

class WavePlayerCallback implements PlayerCallback{

	final SecurityFragment fragment;
	WavePlayerCallback(SecurityFragment f){
		fragment = f;
	}

	@Override
	public void onError(MediaPlayer player, int what, int extra) {

		ToastUtils.show(fragment.getActivity(), R.string.common_wave_player_fail);
		fragment.mWaveRing.restartAnimation();
		if (fragment.mAudioPlayer != null) {
			fragment.mAudioPlayer.release();
			fragment.mAudioPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		fragment.mWaveRing.restartAnimation();
	}
}
