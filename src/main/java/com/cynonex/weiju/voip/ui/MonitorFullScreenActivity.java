package com.cynonex.weiju.voip.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipUtils;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreFactory;
import com.cynonex.voip.core.CynonexVoipInfoMessage;
import com.cynonex.voip.core.Reason;
import com.cynonex.voip.mediastream.video.AndroidVideoWindowImpl;
import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorFragment;

/**
 * A door station's camera over the whole screen, watched through an outgoing call (monitoring):
 * it unlocks the door with an INFO {"cmd":"unlock"} on the call, switches the speaker and hangs
 * up. Its core listener (MonitorCoreListener) shows the unlock result and the reason the
 * monitoring ended (time-out, busy device) and closes the screen when the call ends.
 */
public class MonitorFullScreenActivity extends WeijuActivityBase implements View.OnClickListener,
        DialogInterface.OnClickListener {

    public static final String TAG = MonitorFullScreenActivity.class.getSimpleName();

    private static MonitorFullScreenActivity instance;

    final Handler handler = new Handler();

    boolean isVideoEnabled;
    boolean isSpeakerEnabled = true;
    /** Refuses a remote video request nobody answered (MonitorCallUpdateRequestTask). */
    CountDownTimer callUpdateTimer;
    TextView statusView;

    private SurfaceView videoSurface;
    private ImageView speakerButton;
    private View unlockButton;
    private AndroidVideoWindowImpl videoWindow;
    private AlertDialog updateDialog;
    private MonitorCoreListener coreListener;
    /** The monitoring call; a door call taking its place ends it but leaves a call running. */
    private CynonexVoipCall monitorCall;

    public static boolean hasInstance() {
        return instance != null;
    }

    public static MonitorFullScreenActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_monitor_fullscreen);

        videoSurface = (SurfaceView) findViewById(R.id.monitor_video_surface);
        statusView = (TextView) findViewById(R.id.monitor_status);
        speakerButton = (ImageView) findViewById(R.id.monitor_speaker);
        unlockButton = findViewById(R.id.monitor_unlock);
        speakerButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        findViewById(R.id.monitor_hangup).setOnClickListener(this);

        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        monitorCall = core == null ? null : core.getCurrentCall();
        if (monitorCall == null) {
            finish();
            return;
        }
        instance = this;

        String name = monitorCall.getRemoteAddress().getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = VoipUtils.getUsernameFromAddress(monitorCall.getRemoteAddress().asStringUriOnly());
        }
        ((TextView) findViewById(R.id.monitor_name)).setText(name);
        videoWindow = new AndroidVideoWindowImpl(videoSurface, null, new CoreVideoWindowListener());
        coreListener = new MonitorCoreListener(this);
        core.addListener(coreListener);

        // The call may already stream: the listener missed that state.
        switchVideo(monitorCall.getCurrentParamsCopy().getVideoEnabled(), false);
        if (monitorCall.getState() == CynonexVoipCall.State.StreamsRunning) {
            handler.post(new MonitorStreamsRunningTask(coreListener));
            enableCallControls();
        } else {
            unlockButton.setEnabled(false);
            speakerButton.setEnabled(false);
        }
        refreshCallControls();
    }

    @Override
    protected void onDestroy() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null && coreListener != null) {
            core.removeListener(coreListener);
            core.setVideoWindow(null);
        }
        if (videoWindow != null) {
            videoWindow.release();
        }
        if (callUpdateTimer != null) {
            callUpdateTimer.cancel();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.monitor_speaker:
                isSpeakerEnabled = !isSpeakerEnabled;
                core.enableSpeaker(isSpeakerEnabled);
                refreshCallControls();
                break;
            case R.id.monitor_unlock:
                // The door station answers with an INFO {"cmd":"unlock","result":...}.
                if (core.isNetworkReachable()) {
                    CynonexVoipInfoMessage info = core.createInfoMessage();
                    info.setContent(CynonexVoipCoreFactory.instance().createCynonexVoipContent("application", "json",
                            "{\"cmd\":\"unlock\"}"));
                    call.sendInfoMessage(info);
                }
                break;
            case R.id.monitor_hangup:
                hangUp();
                break;
            default:
                break;
        }
    }

    /** Ends the monitoring call; the listener closes the screen. */
    void hangUp() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core == null) {
            finish();
        } else {
            core.terminateCall(core.getCurrentCall());
        }
    }

    /**
     * A call was released (VoipCoreListener): a call the device ended as busy is shown as such by
     * the listener; the screen closes with the monitoring call, or once no call is left.
     */
    public void onCallEnded(CynonexVoipCall ended) {
        if (ended.getErrorInfo().getReason() == Reason.Busy
                && AccessMonitorFragment.mMonitorExitReason == MonitorExitReason.NONE) {
            AccessMonitorFragment.mMonitorExitReason = MonitorExitReason.DEVICE_BUSY;
        }
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (ended == monitorCall || core == null || core.getCallsNb() == 0) {
            finish();
        }
    }

    /** Shows the camera's video, or says that only sound comes; the monitor starts no change itself. */
    void switchVideo(boolean displayVideo, boolean isInitiator) {
        isVideoEnabled = displayVideo;
        videoSurface.setVisibility(displayVideo ? View.VISIBLE : View.INVISIBLE);
        if (!displayVideo) {
            statusView.setText(R.string.call_monitor_no_video);
        }
    }

    void enableCallControls() {
        unlockButton.setEnabled(true);
        speakerButton.setEnabled(true);
    }

    void refreshCallControls() {
        speakerButton.setImageResource(isSpeakerEnabled ? R.drawable.call_speaker_on : R.drawable.call_speaker_off);
    }

    /** Answers the remote's request to add video: with video, or without it. */
    void acceptCallUpdate(boolean accept) {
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
        if (call != null) {
            CynonexVoipCallParams params = call.getCurrentParamsCopy();
            params.setVideoEnabled(accept);
            core.updateCall(call, params);
        }
    }

    void showAcceptCallUpdateDialog() {
        updateDialog = new AlertDialog.Builder(this).setMessage(R.string.call_incall_update_prompt)
                .setPositiveButton(R.string.call_incall_update_accept, this)
                .setNegativeButton(R.string.call_incall_update_deny, this).setCancelable(false).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updateDialog = null;
        acceptCallUpdate(which == DialogInterface.BUTTON_POSITIVE);
    }
}
