/*
 * Shows the screen for an incoming call, lets the user answer with or without video, reject it, or
 * ask the remote device to unlock, and closes when that call ends. onResume registers a core
 * listener and picks the tracked call; onPause removes the listener and unregisters from
 * CallEventManager, so both hold only while the activity is in front. The listener parses JSON
 * from chat and INFO messages: "unlock" results become toasts, and "calllog_snap" loads a server
 * image into the portrait view. When the tracked call reaches CallEnd, a call-log service is
 * started and the activity finishes.
 */
package com.cynonex.weiju.ui.call;

import android.app.Activity;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.CallStateChecker;
import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipChatMessage;
import com.cynonex.voip.core.CynonexVoipChatRoom;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipInfoMessage;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.ServerConfig;
import com.cynonex.weiju.model.UnlockResult;
import com.cynonex.weiju.data.ImageLoader;
import com.cynonex.weiju.data.UnlockLoader;
import com.cynonex.weiju.manager.CallEventManager;
import com.cynonex.weiju.ui.security.call.CallTypes;
import com.cynonex.weiju.utils.LoadingDialogUtils;
import com.cynonex.weiju.utils.Logger;
import com.cynonex.weiju.utils.SnapshotUtils;
import com.cynonex.weiju.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IncomingCallActivity extends Activity implements OnClickListener {
    static final String TAG = IncomingCallActivity.class.getCanonicalName();
    /**
     * The call chosen in onResume, or null when none was found; callbacks compare against it by
     * reference, not by equality.
     */
    CynonexVoipCall mCall;
    /**
     * Remote display name, falling back to the user name parsed from the URI; it is also sent to
     * the call-log service when the call ends.
     */
    String mDisplayName;
    private CynonexVoipCoreListenerBase mListener;
    private TextView mNameView;
    private TextView mNameViewMiddle;
    ImageView mPictureView;
    /**
     * Set after super.onCreate and cleared in onDestroy; the posted unlock toasts use instance()
     * as their context.
     */
    static private IncomingCallActivity instance;

    public static IncomingCallActivity instance() {
        return instance;
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Starts true and is cleared only by the reject and answer buttons, so a call that ends with
     * none of them pressed is logged as missed.
     */
    boolean mIsMissed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_incoming);
        // The info panel stays hidden until a calllog_snap message reveals it.
        findViewById(R.id.incoming_info).setVisibility(View.GONE);

        mNameView = (TextView) findViewById(R.id.contactNameOrNumber);
        mNameViewMiddle = (TextView) findViewById(R.id.incoming_caller_name_middle);
        mPictureView = (ImageView) findViewById(R.id.incoming_picture);

        // These flags let the call screen wake the device and appear over the lock screen.
        getWindow().addFlags(
                LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | LayoutParams.FLAG_TURN_SCREEN_ON);

        findViewById(R.id.incoming_unlock).setOnClickListener(this);
        findViewById(R.id.incoming_snapshot).setOnClickListener(this);
        // The snapshot button gets a click handler but starts hidden; nothing in this class makes
        // it visible again.
        findViewById(R.id.incoming_snapshot).setVisibility(View.GONE);

        findViewById(R.id.button_video_answer).setOnClickListener(this);
        findViewById(R.id.button_audio_answer).setOnClickListener(this);
        findViewById(R.id.button_reject).setOnClickListener(this);
        
        super.onCreate(savedInstanceState);
        instance = this;
        
       
        
        Logger.debug(TAG, "IncomingCallActivity onCreate");
    }
    
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread; the listener touches views and toasts only through it.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onResume() {
        super.onResume();

        // A new listener is built on every resume, and onPause removes this same object.
        mListener = new CynonexVoipCoreListenerBase() {
            @Override
            public void messageReceived(CynonexVoipCore core, CynonexVoipChatRoom room,
                    CynonexVoipChatMessage message) {
                Logger.debug(TAG, "recv message : " + message.getText());
                JSONObject jsonObj;
                try {
                    // nextValue can return an array, string or number; anything but an object is
                    // ignored, e.g. the text "[1]" yields a JSONArray and the method returns.
                    Object value = new JSONTokener(message.getText()).nextValue();
                    if (!(value instanceof JSONObject)) {
                        return;
                    }
                    jsonObj = (JSONObject) value;
                    // A missing "cmd" key throws JSONException, which the catch below only prints.
                    String cmd = jsonObj.getString("cmd");
                    if ("unlock".equals(cmd)) {
                        final String result = jsonObj.getString("result");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Substring match, so any result text that contains "success"
                                // counts as a success.
                                if (result.contains("success")) {
                                    ToastUtils.showToast(instance(),
                                            R.string.call_incall_prompt_unlock_success);
                                } else {
                                    ToastUtils.showToast(instance(),
                                            R.string.call_incall_prompt_unlock_fail);
                                }
                            }
                        });
                    } else if ("calllog_snap".equals(cmd)) {
                        final String filename = jsonObj.getString("filename");
                        String userName = "";
                        // The device ID comes from the core's current call, not from the message,
                        // and stays an empty string when there is no core or no current call.
                        if (CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull() != null) {
                            CynonexVoipCall call = CynonexVoipManager
                                    .getEVCoreIfManagerNotDestroyedOrNull().getCurrentCall();
                            if (call != null)
                                userName = call.getRemoteAddress().getUserName();
                        }
                        final String snapDeviceID = userName;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug(TAG, "snapDeviceID = " + snapDeviceID
                                        + ", snapFilename = " + filename);
                                SipUtils.getInstance().setSnapDeviceID(snapDeviceID);
                                SipUtils.getInstance().setSnapFilename(filename);
                                ServerConfig config = WeijuApplication.getInstance().getServerConfig();
                                if (mPictureView != null && config != null) {
                                    String imagePath = "calllog_snap/";
                                    // For example, device "T100" and filename "abc" give
                                    // "calllog_snap/T100/abc.jpg", which is appended to the server
                                    // URL.
                                    String filepath = String.format("%s%s/%s.jpg", imagePath,
                                            snapDeviceID, filename);
                                    Logger.debug(TAG, "incoming calllog_snap url : " + config.getServerUrl()
                                            + filepath);
                                    ImageLoader.displayImage(config.getServerUrl() + filepath, mPictureView,
                                            ImageLoader.ImageType.CALL_SANP, true);

                                    // Once the snapshot is shown, the top info panel and unlock
                                    // button replace the middle name view.
                                    findViewById(R.id.incoming_info).setVisibility(View.VISIBLE);
                                    findViewById(R.id.incoming_info_middle)
                                            .setVisibility(View.GONE);
                                    findViewById(R.id.incoming_unlock).setVisibility(
                                            View.VISIBLE);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void infoReceived(CynonexVoipCore core, CynonexVoipCall call,
                    final CynonexVoipInfoMessage info) {
                Logger.debug(TAG, "info.getContent() : " + info.getContent().getDataAsString());
                JSONObject jsonObj;
                try {
                    // Unlike messageReceived, the value is cast directly, so a non-object payload
                    // throws ClassCastException, caught below.
                    jsonObj = (JSONObject) new JSONTokener(info.getContent().getDataAsString())
                            .nextValue();
                    String cmd = jsonObj.getString("cmd");
                    if ("unlock".equals(cmd)) {
                        final String result = jsonObj.getString("result");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("success")) {
                                    ToastUtils.showToast(instance(),
                                            R.string.call_incall_prompt_unlock_success);
                                } else {
                                    ToastUtils.showToast(instance(),
                                            R.string.call_incall_prompt_unlock_fail);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                // super runs after the handling, even when parsing failed.
                super.infoReceived(core, call, info);
            }

            @Override
            public void callState(CynonexVoipCore core, CynonexVoipCall call,
                    final CynonexVoipCall.State state, final String message) {
                Logger.debug(TAG, "call state = " + state.toString() + ", message = " + message);
                // Only the end of the tracked call closes this screen; end events for other calls
                // are ignored.
                if (call == mCall && CynonexVoipCall.State.CallEnd == state) {
                    Logger.debug(TAG, "incoming call ended.");

                    // Save to local database of call logs.
                    Intent serviceIntent = new Intent(getApplicationContext(),
                            SaveCallLogService.class);
                    serviceIntent.putExtra("com.cynonex.weiju.call.eventtype", 4);
                    // The missed type string is added only when no button was pressed; otherwise
                    // the extra is left out.
                    if (mIsMissed)
                        serviceIntent.putExtra("com.cynonex.weiju.call.typestring",
                                CallTypes.TYPE_STR_MISSED);
                    serviceIntent.putExtra("com.cynonex.weiju.call.otherdisplayname", mDisplayName);
                    getApplicationContext().startService(serviceIntent);
                    finish();
                }
                if (state == CynonexVoipCall.State.StreamsRunning) {
                    // When media streams start, the core's current speaker setting is applied
                    // again.
                    core.enableSpeaker(core.isSpeakerEnabled());
                }
            }
        };

        // With no core, no listener is added and mCall stays null, so the activity finishes below.
        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (evCore != null) {
            evCore.addListener(mListener);
        }
        // Reset on each resume so a call from an earlier resume is not kept.
        mCall = null;
        if (evCore != null) {
            // The first call in IncomingReceived state is taken; any later ones are skipped.
            for (CynonexVoipCall call : CallStateChecker.getCalls(evCore)) {

                if (CynonexVoipCall.State.IncomingReceived == call.getState()) {
                    mCall = call;
                    break;
                }

            }
        }

        if (mCall == null) {
            Logger.warn(TAG, "Couldn't find incoming call");
            finish();
        } else {
            CynonexVoipAddress address = mCall.getRemoteAddress();
            mDisplayName = address.getDisplayName();
            String uri = address.asStringUriOnly();
            if (TextUtils.isEmpty(mDisplayName)) {
                mDisplayName = CallStateChecker.getUsernameFromUri(uri);
            }
            mNameView.setText(mDisplayName);
            mNameViewMiddle.setText(mDisplayName);
            // The stored user name always comes from the URI, even when a display name exists.
            SipUtils.getInstance().setCallOtherUserName(CallStateChecker.getUsernameFromUri(uri));
            SipUtils.getInstance().setCallOtherDisplayName(mDisplayName);
            mPictureView.setImageResource(R.drawable.ic_call_default_portrait);
            // Only user names starting with "T", "W" or "H" request a call-log snapshot; unlockNet
            // uses the same prefix check.
            if (mCall.getRemoteAddress().getUserName() != null
                    && (mCall.getRemoteAddress().getUserName().startsWith("T") 
                    		|| mCall.getRemoteAddress().getUserName().startsWith("W") 
                    		|| mCall.getRemoteAddress().getUserName().startsWith("H"))) {
                SipUtils.getInstance().requestCallLogSnap();
            }
            // Paired with the unregister call in onPause.
            CallEventManager.getInstance().registerIncomingCallActivity(this);
        }
    }

    @Override
    protected void onPause() {
    	CallEventManager.getInstance().unregisterIncomingCallActivity(this);

        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (evCore != null) {
            evCore.removeListener(mListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home ends the tracked call and finishes, but the key event is still passed to
        // super.
        if (CynonexVoipManager.isInstanciated()) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
                if (evCore != null)
                    evCore.terminateCall(mCall);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Does nothing when the core is gone; onClick finishes the activity either way.
     */
    private void decline() {
        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (evCore != null) {
            evCore.terminateCall(mCall);
        }
    }

    /**
     * Returns without accepting when there is no core or no calls. Video is on only when both the
     * remote offer and the caller's choice have it: remote video on with videoEnabled false
     * answers audio only.
     */
    private void answer(boolean videoEnabled) {
        CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (evCore == null) {
            return;
        }
        if (evCore.getCallsNb() == 0) {
            return;
        }

        CynonexVoipCallParams params = evCore.createDefaultCallParameters();
        CynonexVoipCallParams remoteParams = mCall != null ? mCall.getRemoteParams() : null;
        if (remoteParams != null && remoteParams.getVideoEnabled()) {
            params.setVideoEnabled(videoEnabled);
        } else {
            params.setVideoEnabled(false);
        }

        // A low-bandwidth network adds the low-bandwidth flag to the accept parameters.
        boolean isLowBandwidthConnection = !CallStateChecker.isHighBandwidthConnection(this);
        if (isLowBandwidthConnection) {
            params.enableLowBandwidth(true);
            Logger.warn(TAG, "Low bandwidth enabled in call params");
        }

        // On failure only a toast is shown; onClick still finishes the activity afterwards.
        if (!CynonexVoipManager.getInstance().acceptCallWithParams(mCall, params)) {
            ToastUtils.showToast(this, "An error occurred while accepting call");
        } else {
            // The in-call screen gets video only when the remote parameters still have video
            // enabled; otherwise it is opened in audio mode.
            CynonexVoipCallParams callParams = mCall.getRemoteParams();
            if (callParams != null && callParams.getVideoEnabled()) {
                Logger.debug(TAG, "startIncallActivity hasVideo " + videoEnabled);
                startIncallActivity(videoEnabled, mCall);
            } else {
                Logger.debug(TAG, "startIncallActivity false");
                startIncallActivity(false, mCall);
            }
        }
    }

    private void startIncallActivity(boolean hasVideo, CynonexVoipCall call) {
        Intent intent = new Intent(this, InCallActivity.class);
        // Only the video flag travels in the intent; the call itself is not attached.
        intent.putExtra("com.cynonex.weiju.call.videoenabled", hasVideo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The reject and answer buttons clear mIsMissed before acting, so the CallEnd that follows
        // a reject is not logged as missed.
        switch (v.getId()) {
            case R.id.button_reject:
            	mIsMissed = false;
                decline();
                finish();
                break;
            case R.id.button_video_answer:
            	mIsMissed = false;
                answer(true);
                finish();
                break;
            case R.id.button_audio_answer:
            	mIsMissed = false;
                answer(false);
                finish();
                break;
            case R.id.incoming_unlock:
                unlockNet();
                break;
            case R.id.incoming_snapshot:
                // A null path means the snapshot failed; a non-null path is shown in a toast and
                // passed to SnapshotUtils.scanFile.
                String path = SipUtils.getInstance().requestSnapshot();
                if (path != null) {
                    ToastUtils.showToast(
                            this,
                            getResources().getString(R.string.security_snapshot_saveto) + path);
                    SnapshotUtils.scanFile(this, path);
                } else {
                    ToastUtils.showToast(this, R.string.security_snapshot_failed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loader id 450 is used both for the unlock loader and for the loading dialog shown while it
     * runs.
     */
    private LoaderCallbacks<UnlockResult> mUnlockLoaderCallbacks = new LoaderCallbacks<UnlockResult>() {

        @Override
        public Loader<UnlockResult> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 450:
                    LoadingDialogUtils.show(IncomingCallActivity.this, 450);
                    break;
            }
            return new UnlockLoader(IncomingCallActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<UnlockResult> loader, UnlockResult data) {

            // The loader is destroyed once its result arrives, so the next unlock starts a new one
            // instead of getting this cached result.
            getLoaderManager().destroyLoader(loader.getId());

            switch (loader.getId()) {
                case 450:
                    LoadingDialogUtils.dismiss(450);

                    // On failure the toast shows the message text carried by the result.
                    if (data.isSuccess()) {
                        ToastUtils.showToast(IncomingCallActivity.this,
                                R.string.call_incall_prompt_unlock_success);
                    } else {
                        ToastUtils.showToast(IncomingCallActivity.this, data.getMessage());
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<UnlockResult> loader) {
        }
    };

    /**
     * Sends an unlock request only when the remote user name starts with "T", "W" or "H"; other
     * callers get no response to the tap.
     */
    private void unlockNet() {
        if (mCall != null && mCall.getRemoteAddress().getUserName() != null) {
            final String deviceId = mCall.getRemoteAddress().getUserName();
            if (mCall.getRemoteAddress().getUserName() != null
                    && (deviceId.startsWith("T") || deviceId.startsWith("W") || deviceId.startsWith("H"))) {
                Bundle parmas = new Bundle();
                parmas.putString("extra.unlock.sipnum", deviceId);

                // Destroy loader
                getLoaderManager().destroyLoader(450);

                // Start loading by initLoader()
                getLoaderManager().initLoader(450, parmas,
                        mUnlockLoaderCallbacks);
            }
        }
    }
    
    /**
     * Finishes when no call is tracked or when the released call is the tracked one; any other
     * call is ignored.
     */
    public void finishIfCallRelease(CynonexVoipCall call) {
    	if (mCall == null || mCall == call) {
			finish();
		}
    }
}
