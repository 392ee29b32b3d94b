/*
 * Runs the screen of an answered call from the VoIP core's current call. onCreate reads the
 * caller's name, an optional picture URL and the video state from that call, registers a core
 * listener and picks the video or sound-only layout. Clicks toggle video, speaker and microphone,
 * start the door loaders or hang up; control and video changes are posted to the shared handler as
 * tasks that read this activity's flag fields. The static instance is set only once a call exists
 * and is cleared through onAllCallsEnded, which both the call-end path and onDestroy run.
 */
package com.cynonex.weiju.voip.ui;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipUtils;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.mediastream.video.AndroidVideoWindowImpl;
import com.cynonex.weiju.AppConfig;
import com.cynonex.weiju.R;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;

/**
 * The screen of an answered door call: the door's video, or its picture (extra
 * "com.cynonex.weiju.url") and name while only sound runs, and the controls for video, speaker,
 * microphone, unlocking the door (loader 450), the elevator (294) and hanging up. Its core
 * listener (InCallCoreListener) keeps the controls in step with the call and closes the screen
 * when the last call ends.
 */
public class InCallActivity extends WeijuActivityBase
        implements View.OnClickListener {

    public static final String TAG = InCallActivity.class.getSimpleName();

    /**
     * Gives outside code a handle on the live screen; it stays null until onCreate has found a
     * current call.
     */
    private static InCallActivity instance;

    /**
     * Main-thread handler for the control and video tasks; onDestroy drops everything still queued
     * on it, so no queued task runs against a destroyed screen.
     */
    final Handler handler = new Handler();

    /**
     * Local flags for the screen's state. Speaker and microphone are read from the core once in
     * onCreate, then flipped here on each click and pushed to the core; after onCreate they are
     * not read back from the core.
     */
    boolean isVideoEnabled;
    boolean isSpeakerEnabled;
    boolean isMicMuted;
    /** Whether the door sends video, so that the video button can turn it on. */
    boolean isVideoAllowed;

    ImageView videoButton;
    ImageView speakerButton;
    ImageView microButton;
    View videoPanel;

    /** Refuses a remote video request nobody answered (StartUnlockCountdownTask). */
    CountDownTimer callUpdateTimer;

    private View videoView;
    private View audioView;
    private TextView statusView;
    private AndroidVideoWindowImpl videoWindow;
    private InCallUpdateDialog updateDialog;
    private InCallCoreListener coreListener;
    /**
     * Built with the field so both door loaders, 450 and 294, share one callbacks object from the
     * first click on.
     */
    private final LoaderManager.LoaderCallbacks loaderCallbacks = new InCallLoaderCallbacks(this);

    public static boolean hasInstance() {
        return instance != null;
    }

    public static InCallActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, shows it over the lock screen and wakes the display, so an answered
        // call appears without unlocking the phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_incall);

        videoView = findViewById(R.id.incall_video);
        audioView = findViewById(R.id.incall_audio);
        statusView = (TextView) findViewById(R.id.incall_status);
        videoPanel = findViewById(R.id.incall_video_panel);
        videoButton = (ImageView) findViewById(R.id.incall_video_button);
        speakerButton = (ImageView) findViewById(R.id.incall_speaker);
        microButton = (ImageView) findViewById(R.id.incall_micro);
        View elevatorButton = findViewById(R.id.incall_elevator);
        // The elevator is called from release builds only, as on the incoming call screen.
        elevatorButton.setVisibility(AppConfig.BUILD_TYPE.equals("release") ? View.VISIBLE : View.GONE);

        videoPanel.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        microButton.setOnClickListener(this);
        elevatorButton.setOnClickListener(this);
        findViewById(R.id.incall_unlock).setOnClickListener(this);
        findViewById(R.id.incall_hangup).setOnClickListener(this);

        // With no core or no current call, the screen closes before instance is set. hasInstance
        // stays false, and onDestroy finds no listener to remove.
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            finish();
            return;
        }
        instance = this;

        // The display name is preferred; when it is empty, the user name is taken from the address
        // URI.
        String name = call.getRemoteAddress().getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = VoipUtils.getUsernameFromAddress(call.getRemoteAddress().asStringUriOnly());
        }
        ((TextView) findViewById(R.id.incall_name)).setText(name);
        String url = getIntent().getStringExtra("com.cynonex.weiju.url");
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.display(url, (ImageView) findViewById(R.id.incall_picture), ImageLoader2.ImageType.CALL_SANP);
        }

        CynonexVoipCallParams remote = call.getRemoteParams();
        // Null remote params count as no video allowed.
        isVideoAllowed = remote != null && remote.getVideoEnabled();
        isSpeakerEnabled = core.isSpeakerEnabled();
        isMicMuted = core.isMicMuted();
        // The surface reaches the core through CoreVideoWindowListener once it is ready; no
        // preview surface is passed.
        videoWindow = new AndroidVideoWindowImpl((SurfaceView) findViewById(R.id.incall_video_surface),
                null, new CoreVideoWindowListener());
        coreListener = new InCallCoreListener(this);
        core.addListener(coreListener);

        // The layout follows the call's current params, not the remote offer. A door that offers
        // video on a sound-only call starts in the audio view.
        if (call.getCurrentParamsCopy().getVideoEnabled()) {
            showVideoView();
        } else {
            showAudioView();
        }
    }

    @Override
    protected void onDestroy() {
        // The core is detached from the window before the window is released.
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null && coreListener != null) {
            core.removeListener(coreListener);
            core.setVideoWindow(null);
        }
        if (videoWindow != null) {
            videoWindow.release();
        }
        // Also cancels a pending video request when the screen is destroyed while the request is
        // still open.
        onAllCallsEnded();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each click reads the current call again; if it is gone, the screen closes instead of
        // acting on nothing.
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.incall_video_panel:
                // The flag flips first; switchVideo then posts the change with this screen as the
                // initiator.
                isVideoEnabled = !isVideoEnabled;
                switchVideo(isVideoEnabled, true);
                break;
            case R.id.incall_speaker:
                isSpeakerEnabled = !isSpeakerEnabled;
                core.enableSpeaker(isSpeakerEnabled);
                refreshCallControls();
                break;
            case R.id.incall_micro:
                isMicMuted = !isMicMuted;
                core.muteMic(isMicMuted);
                refreshCallControls();
                break;
            case R.id.incall_unlock:
                // The numbers 450 and 294 are also the loader ids.
                startDoorTask(450, call);
                break;
            case R.id.incall_elevator:
                startDoorTask(294, call);
                break;
            case R.id.incall_hangup:
                // This ends every call, not just the current one. Closing the screen is left to
                // onCallEnded.
                core.terminateAllCalls();
                break;
            default:
                break;
        }
    }

    /** Unlocks the door (450) or calls the elevator (294) of a door station (T/W/H) caller. */
    private void startDoorTask(int id, CynonexVoipCall call) {
        String sipNum = call.getRemoteAddress().getUserName();
        // Only a caller whose SIP user name starts with T, W or H gets a loader. For example,
        // "W1001" passes, while "8001" or a null name makes the click do nothing.
        if (sipNum != null && (sipNum.startsWith("T") || sipNum.startsWith("W") || sipNum.startsWith("H"))) {
            Bundle args = new Bundle();
            args.putString("extra.unlock.sipnum", sipNum);
            // Destroying the loader before init makes a repeated click run it again with fresh
            // arguments, instead of handing back the finished loader's result.
            getLoaderManager().destroyLoader(id);
            getLoaderManager().initLoader(id, args, loaderCallbacks);
        }
    }

    /** A call was released (VoipCoreListener): the screen closes once no call is left. */
    public void onCallEnded(CynonexVoipCall call) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // A missing core counts as no calls left. With two calls, ending one leaves a count of 1,
        // and the screen stays open.
        if (core == null || core.getCallsNb() == 0) {
            onAllCallsEnded();
            finish();
        }
    }

    /** Drops a pending video request; hasInstance() turns false before the screen is destroyed. */
    void onAllCallsEnded() {
        // Cancelled so the timer cannot refuse the request after the screen has gone.
        if (callUpdateTimer != null) {
            callUpdateTimer.cancel();
            callUpdateTimer = null;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows video or sound only; turning video on asks the call for it, and turning it off as the
     * initiator removes it from the call (VideoUpgradeTask).
     */
    void switchVideo(boolean displayVideo, boolean isInitiator) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call != null) {
            handler.post(new VideoUpgradeTask(this, displayVideo, isInitiator, call));
        }
    }

    void enableCallControls() {
        handler.post(new EnableCallControlsTask(this));
    }

    void refreshCallControls() {
        handler.post(new RefreshCallControlsTask(this));
    }

    /** Answers the remote's request to add video: with video, or without it. */
    void acceptCallUpdate(boolean accept) {
        // The timer and the dialog are both cleared first. Whichever answers first, the user or
        // the timer, the other cannot answer a second time.
        if (callUpdateTimer != null) {
            callUpdateTimer.cancel();
            callUpdateTimer = null;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            return;
        }
        // Works on a copy of the current params with only video changed, so refusing sends an
        // update without video.
        CynonexVoipCallParams params = call.getCurrentParamsCopy();
        params.setVideoEnabled(accept);
        core.updateCall(call, params);
        // Only accepting changes the layout; refusing keeps the current view.
        if (accept) {
            showVideoView();
        }
    }

    void showAcceptCallUpdateDialog() {
        updateDialog = new InCallUpdateDialog();
        updateDialog.show();
    }

    /** Shows the state of the call in the screen's language. */
    void updateResources(Resources res) {
        // Reads isVideoEnabled, so callers set that flag before calling this.
        statusView.setText(res.getString(isVideoEnabled ? R.string.call_incall_status_video
                : R.string.call_incall_status_audio));
    }

    /** Sound only: the door's picture and name instead of the video. */
    void showAudioView() {
        isVideoEnabled = false;
        videoView.setVisibility(View.GONE);
        audioView.setVisibility(View.VISIBLE);
        refreshCallControls();
        updateResources(getResources());
    }

    /** The door's video, heard through the speaker. */
    void showVideoView() {
        // Video forces the speaker on, in both the flag and the core, so the refreshed speaker
        // button shows it as on.
        isVideoEnabled = true;
        isSpeakerEnabled = true;
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.enableSpeaker(true);
        }
        audioView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        refreshCallControls();
        updateResources(getResources());
    }

    /** Asks whether the video the door station offers is accepted. */
    class InCallUpdateDialog extends Dialog {
        /**
         * Kept for the button listeners, which receive only the dialog.
         */
        final InCallActivity activity = InCallActivity.this;

        InCallUpdateDialog() {
            super(InCallActivity.this, R.style.CustomDialog);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_confirm);
            // Not cancelable: only deny, accept or the timer can close it.
            setCancelable(false);
            ((TextView) findViewById(R.id.titleTextView)).setText(R.string.call_incall_update_prompt);
            TextView deny = (TextView) findViewById(R.id.leftTextView);
            deny.setText(R.string.call_incall_update_deny);
            deny.setOnClickListener(new DenyUpdateClickListener(this));
            TextView accept = (TextView) findViewById(R.id.rightTextView);
            accept.setText(R.string.call_incall_update_accept);
            accept.setOnClickListener(new AcceptUpdateClickListener(this));
        }
    }
}
