/*
 * Shows a dialog that plays an unlock audio clip for the current session's device, with a play
 * button that is swapped for an animated visualizer while the clip runs. The clip's location comes
 * from a WaveResourceLoader started under loader id 342 as soon as the view is built; its result
 * fills a local file path and a network URL. Pressing play dispatches an event and starts the
 * visualizer. It then either plays at once or sets a flag so the loader callback plays when
 * loading ends. The AudioPlayer is created on first play and released on error or destroy.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.audio.AudioPlayer;
import com.cynonex.weiju.audio.AudioPlayerCallback;
import com.cynonex.weiju.event.CallEventManager;
import com.cynonex.weiju.event.config.FeatureConfig;
import com.cynonex.weiju.loader.WaveResourceLoader;
import com.cynonex.weiju.model.UnlockResult;
import com.cynonex.weiju.ui.widget.WaveVisualizer;
import com.cynonex.weiju.utils.Logger;
import com.cynonex.weiju.utils.ToastUtils;

import java.io.File;

public class WaveAKeyDialog extends DialogFragment implements View.OnClickListener {

	public static final String TAG_IMMEDIATELY = "tag.immediately";
	private static final String TAG = WaveAKeyDialog.class.getCanonicalName();
	private static WaveAKeyDialog mWaveAKeyDialog = null;
	Dialog mDialog;
	private TextView mPlayerBtn;
	private WaveVisualizer mWaveVisualizer;

	/**
	 * Every call returns one shared static instance, created on first use and cleared when it is destroyed.
	 */
	public static WaveAKeyDialog build() {
		if (mWaveAKeyDialog == null) {
			mWaveAKeyDialog = new WaveAKeyDialog();
		}

		return mWaveAKeyDialog;
	}

	public WaveAKeyDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before calling super so the dialog built there uses the custom theme;
		// the window then gets no title and a transparent background.
		setStyle(STYLE_NORMAL, R.style.CustomDialog);
		mDialog = super.onCreateDialog(savedInstanceState);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
		return mDialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_wave_akey, container, false);
		mPlayerBtn = (TextView) view.findViewById(R.id.wave_bottom_play);
		mPlayerBtn.setOnClickListener(this);
		mWaveVisualizer = (WaveVisualizer) view.findViewById(R.id.wave_bottom_visualizer);
		// Clears any clip location left from an earlier showing of the shared instance before a
		// fresh load starts.
		mAKeyLocalFile = null;
		mAKeyNetUrl = null;

		loadAKeyFile();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		// Cancels a pending play, so a load that finishes after the pause does not start audio,
		// and brings back the play button.
		isPlayingAfterLoader = false;
		stopVisualizer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		// Clears the shared instance only if it is this one, so a newer instance from build() is
		// kept.
		if (mWaveAKeyDialog == this) {
			mWaveAKeyDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (R.id.wave_bottom_play == v.getId()) {
			loadAndPlayWave();
		}
	}

	String mAKeyLocalFile = null;
	String mAKeyNetUrl = null;

	private LoaderManager.LoaderCallbacks<UnlockResult> mWaveLoaderCallbacks = new LoaderManager.LoaderCallbacks<UnlockResult>() {

		@Override
		public Loader<UnlockResult> onCreateLoader(int id, Bundle bundle) {
			return new WaveResourceLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<UnlockResult> loader, UnlockResult result) {
			// Loading ends whatever the outcome. The result is used only while the dialog is still
			// showing, and the loader is destroyed so the next load starts fresh.
			isLoadingFile = false;
			if (mDialog.isShowing()) {
				getActivity().getLoaderManager().destroyLoader(loader.getId());
				// On success both locations are kept, and playback starts if the user pressed play
				// during the load.
				if (result.isSuccess()) {
					WaveResourceLoader resLoader = (WaveResourceLoader) loader;
					mAKeyLocalFile = resLoader.getLocalFile();
					mAKeyNetUrl = resLoader.getNetUrl();

					if (isPlayingAfterLoader) {
						playWave();
					}
				} else {
					// 521: no local file, fall back to the network url
					if (result.getCode() == 521) {
						WaveResourceLoader resLoader = (WaveResourceLoader) loader;
						mAKeyNetUrl = resLoader.getNetUrl();

						if (isPlayingAfterLoader) {
							playWave();
						}
					} else {
						// Any other failure shows the result's message and, if playback was
						// waiting, brings back the play button.
						ToastUtils.showToastRes(getActivity(), result.getMessage());
						if (isPlayingAfterLoader) {
							stopVisualizer();
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<UnlockResult> loader) {

		}
	};

	AudioPlayer mAudioPlayer = null;

	private AudioPlayerCallback mWavePlayCallback = new AudioPlayerCallback() {

		@Override
		public void onError(MediaPlayer mp, int what, int extra) {
			// A playback error releases the player, so the next play builds a new one.
			ToastUtils.showToastRes(getActivity(), R.string.common_wave_player_fail);
			if (mAudioPlayer != null) {
				mAudioPlayer.release();
				mAudioPlayer = null;
			}
			stopVisualizer();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopVisualizer();
		}
	};

	final void playWave() {
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(null);
			mAudioPlayer.setCallback(mWavePlayCallback);
		}

		// The local file is preferred over the network URL. With neither, a toast shows and the
		// button comes back without the visualizer's player starting.
		if (!TextUtils.isEmpty(mAKeyLocalFile)) {
			mAudioPlayer.play(mAKeyLocalFile);
		} else {
			if (!TextUtils.isEmpty(mAKeyNetUrl)) {
				mAudioPlayer.play(mAKeyNetUrl);
			} else {
				ToastUtils.showToast(getActivity(), "get resources error!");
				stopVisualizer();
				return;
			}

		}
		if (mWaveVisualizer != null) {
			mWaveVisualizer.startPlayer();
		}
	}

	boolean isPlayingAfterLoader = false;
	boolean isLoadingFile = false;

	private void loadAndPlayWave() {
		CallEventManager.getInstance().dispatchEvent(getActivity(),
				FeatureConfig.waveakey_unlock);
		startVisualizer();
		// Three cases: if a load is running, play waits for its callback; if a local file exists
		// on disk, play starts now; otherwise play waits and a new load starts.
		if (isLoadingFile) {
			isPlayingAfterLoader = true;
		} else if (!TextUtils.isEmpty(mAKeyLocalFile) && new File(mAKeyLocalFile).exists()) {
			playWave();
		} else {
			isPlayingAfterLoader = true;
			loadAKeyFile();
		}
	}

	private void startVisualizer() {
		mPlayerBtn.setVisibility(View.GONE);
		mWaveVisualizer.setVisibility(View.VISIBLE);
		mWaveVisualizer.startVisualizer();
	}

	final void stopVisualizer() {
		// Swaps the visualizer back for the button, relabelled to play again.
		mPlayerBtn.setVisibility(View.VISIBLE);
		mWaveVisualizer.stopVisualizer();
		mWaveVisualizer.setVisibility(View.GONE);
		mPlayerBtn.setText(R.string.homepage_wave_akey_play_again);
		mPlayerBtn.setVisibility(View.VISIBLE);
	}

	private void loadAKeyFile() {
		UserSession currentSession = UserSession.getCurrent();
		// Without a session there is no device id to look up, so the dialog closes.
		if (currentSession == null) {
			Logger.warn(TAG, "Session is not found.");
			ToastUtils.showToastRes(getActivity(), R.string.common_account_not_found);
			dismiss();
		} else {
			isLoadingFile = true;
			Bundle bundle = new Bundle();
			bundle.putString("extra.wave.res.devid", currentSession.getDeviceId());
			// Destroying loader 342 first makes initLoader create a new loader with this bundle
			// instead of reusing the previous loader and its result.
			getActivity().getLoaderManager().destroyLoader(342);
			getActivity().getLoaderManager().initLoader(342, bundle,
					mWaveLoaderCallbacks);
		}
	}
}
