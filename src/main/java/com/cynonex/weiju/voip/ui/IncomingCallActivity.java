/*
 * Shows a ringing-call screen over the lock screen and ties it to one incoming call from the VoIP
 * core, letting the user reject, answer with audio or video, unlock a door or elevator, or save a
 * snapshot. onCreate reads the caller title and picture from the intent. initCall then either
 * registers a core listener and searches the core for a ringing call, or shows an initialising
 * state and waits on CallManager.attach. bindCall fills in the caller name, shows the answer
 * buttons, and schedules auto-answer and a 60-second auto-hangup on the shared handler. Picture
 * loads run through SnapshotTask and are gated by pictureState, while CoreListener feeds unlock
 * results and snapshot file names back into the same fields.
 */
package com.cynonex.weiju.voip.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipUtils;
import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallParams;
import com.cynonex.voip.core.CynonexVoipChatMessage;
import com.cynonex.voip.core.CynonexVoipChatRoom;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipInfoMessage;
import com.cynonex.weiju.AppConfig;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.net.response.config.StorageServerInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.ActivityManager;
import com.cynonex.weiju.ui.activity.WeijuActivityBase;
import com.cynonex.weiju.ui.activity.WelcomActivity;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.calllog.CallLogRecorder;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.CallSnapshotManager;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The static instance is set near the end of onCreate and cleared whenever the screen closes
 * itself and again in onDestroy, so getInstance and hasInstance report whether a ringing screen is
 * live.
 */
public class IncomingCallActivity extends WeijuActivityBase implements View.OnClickListener {

    private static final String TAG = IncomingCallActivity.class.getCanonicalName();
    static IncomingCallActivity instance = null;

    /**
     * Each code is stored as a view tag in onCreate and read back in onClick, so the six values
     * must stay distinct.
     */
    private static final int ACTION_REJECT = 1;
    private static final int ACTION_AUDIO_ANSWER = 2;
    private static final int ACTION_VIDEO_ANSWER = 3;
    private static final int ACTION_UNLOCK_DOOR = 4;
    private static final int ACTION_SNAPSHOT = 5;
    private static final int ACTION_UNLOCK_ELEVATOR = 6;

    /**
     * Counted from bindCall; when it elapses, TimeoutTask ends every call in the core, not only
     * the bound one.
     */
    private static final int AUTO_HANGUP_DELAY_MS = 60000;

    private CynonexVoipCall currentCall = null;

    /**
     * 图片状态
     */
    PictureState pictureState = PictureState.NONE;
    /**
     * 开门摄像抓拍地址
     */
    private String snapshotUrl = null;

    /**
     * 绑定的SnapshotTask中使用该图片
     */
    String pictureUrl = null;
    /**
     * 按门铃的抓拍地址
     */
    private String incomingPicUrl = null;

    /**
     * 按门铃的title
     */
    String incomingTitle = null;

    /**
     * 消息处理器
     */
    Handler handler = new Handler();
    /**
     * 自动接听任务
     */
    private AutoAnswerTask autoAnswerTask = null;
    /**
     * 抓拍任务
     */
    SnapshotTask snapshotTask = null;
    /**
     * 核心监听
     */
    CoreListener coreListener = null;
    /**
     * Static, so the null check in bindCall spans activity instances: a new instance skips
     * scheduling while a previous timeout is still set.
     */
    static TimeoutTask timeoutTask = null;
    /**
     * Posted 5 seconds after findIncomingCall finds no ringing call; callState cancels it and sets
     * it to null once a call reaches IncomingReceived.
     */
    private Runnable ringTimeoutTask = new IncomingCallTimeoutTask(this);

    private ImageView pictureView;
    private View pictureOnlyTip;

    /**
     * Shared by the door loader (id 450) and the elevator loader (id 294).
     */
    private LoaderManager.LoaderCallbacks<ServiceException> unlockLoaderCallbacks = new IncomingLoaderCallbacks(this);

    public static IncomingCallActivity getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }


    private TextView promptView;
    private View audioAnswerButton, videoAnswerButton, rejectButton;
    private View elevatorLayout;
    private View elevatorButton, unlockButton, snapshotButton;
    TextView contactName;
    private String displayName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this screen rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_incoming);
        // 来电信息框
        findViewById(R.id.incoming_info).setVisibility(View.VISIBLE);

        contactName = (TextView) findViewById(R.id.contactNameOrNumber);

        pictureView = (ImageView) findViewById(R.id.incoming_picture);
        pictureOnlyTip = findViewById(R.id.pictureOnlyTip);

        //锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //显示在锁屏上
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //解锁
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //点亮屏幕
        );
        super.onCreate(savedInstanceState);

        //初始化控件
        promptView = (TextView) findViewById(R.id.call_incoming_bottom_prompt);

        elevatorButton = findViewById(R.id.incoming_elevator);
        elevatorLayout = findViewById(R.id.incoming_elevator_layout);
        unlockButton = findViewById(R.id.incoming_unlock);
        snapshotButton = findViewById(R.id.incoming_snapshot);

        videoAnswerButton = findViewById(R.id.button_video_answer);
        audioAnswerButton = findViewById(R.id.button_audio_answer);
        rejectButton = findViewById(R.id.button_reject);

        //init tag
        elevatorButton.setTag(ACTION_UNLOCK_ELEVATOR);
        unlockButton.setTag(ACTION_UNLOCK_DOOR);
        snapshotButton.setTag(ACTION_SNAPSHOT);
        videoAnswerButton.setTag(ACTION_VIDEO_ANSWER);
        audioAnswerButton.setTag(ACTION_AUDIO_ANSWER);
        rejectButton.setTag(ACTION_REJECT);


        //init clicks
        unlockButton.setOnClickListener(this);
        elevatorButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        videoAnswerButton.setOnClickListener(this);
        audioAnswerButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // The elevator controls appear only when the build type string equals "release"; every
        // other build hides them.
        if (AppConfig.BUILD_TYPE.equals("release")) {
            elevatorLayout.setVisibility(View.VISIBLE);
        } else {
            elevatorLayout.setVisibility(View.GONE);
        }


        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle privateData = getIntent().getExtras().getBundle("extra.incoming.bundle");
            incomingPicUrl = privateData.getString("extra.incoming.picurl");
            incomingTitle = privateData.getString("extra.incoming.title");
            // A load starts only when a picture URL is present and no load is in flight. Setting
            // DOWNLOADING before posting stops onNewIntent, bindCall, setIncomingInfo and
            // CoreListener from starting a second load.
            if (!TextUtils.isEmpty(incomingPicUrl) && PictureState.NONE == pictureState) {
                pictureState = PictureState.DOWNLOADING;

                snapshotTask = new SnapshotTask();
                handler.post(snapshotTask);
            }
        }

        // Published before updateUi and initCall run, so getInstance already returns this screen
        // while the call is being bound.
        instance = this;
        // NONE hides all three call buttons and shows an empty prompt until a call is bound.
        updateUi(CallUiState.NONE, null);

        initCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, this path starts a load even when the new picture URL is empty.
        // SnapshotTask then finds both URLs empty and resets the state to NONE.
        if (intent != null && intent.hasExtra("extra.incoming.bundle")) {
            Bundle privateData = intent.getBundleExtra("extra.incoming.bundle");
            incomingPicUrl = privateData.getString("extra.incoming.picurl");
            incomingTitle = privateData.getString("extra.incoming.title");

            // 开始抓拍
            if (PictureState.NONE == pictureState) {
                pictureState = PictureState.DOWNLOADING;
                snapshotTask = new SnapshotTask();
                handler.post(snapshotTask);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // track
        PageTracker.getInstance().trackResume(this);
        // in case we are out of the incoming call state
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // With no core, nothing is checked. With no current call, onIncomingCallEnded(null) closes
        // the screen only if no call was bound, because a bound call never equals null.
        if (core != null) {
            CynonexVoipCall call = core.getCurrentCall();
            if (call == null) {
                onIncomingCallEnded(null);
            } else if (call.getState() != CynonexVoipCall.State.IncomingReceived) {
                // 已经开始通话了
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Every runnable still pending on the handler is removed so none runs against a destroyed
        // activity.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (snapshotTask != null) {
            handler.removeCallbacks(snapshotTask);
            snapshotTask = null;
        }

        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null && coreListener != null) {
            // Detaching the listener stops the core from delivering call state and message events
            // to this finished instance.
            core.removeListener(coreListener);
        }
        coreListener = null;

        if (autoAnswerTask != null) {
            handler.removeCallbacks(autoAnswerTask);
            autoAnswerTask = null;
        }
        if (ringTimeoutTask != null) {
            handler.removeCallbacks(ringTimeoutTask);
            ringTimeoutTask = null;
        }
        WeijuApplication.getInstance().sendUpdateCallBroadcast();
        super.onDestroy();
        // Cleared after super.onDestroy, matching the clear done by each path that finishes the
        // screen itself.
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home while the VoIP manager exists ends the bound call, if any, and closes the
        // screen. The key event is still passed on to super afterwards.
        if (CynonexVoipManager.isInstanciated() && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            if (currentCall != null) {
                CynonexVoipCore mCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
                if (mCore != null)
                    mCore.terminateCall(currentCall);
            }
            cleanupCall();
            finish();
            instance = null;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void hangupAndFinish() {
        // reject the incoming call
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // Ends every call the core holds. Reject and the auto-hangup timeout both come through
        // here.
        if (core != null && core.getCallsNb() > 0) {
            core.terminateAllCalls();
        }
        // end this activity
        cleanupCall();
        finish();
        instance = null;
    }

    private void acceptCall(boolean isVideoEnabled) {
        // Until a call is bound, the screen stays open and only shows a connecting toast.
        if (currentCall == null) {
            ToastUtils.show(this, R.string.call_incoming_connecting_prompt);
        } else {
            CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
            // If the core is gone or holds no calls, nothing happens and the screen stays open.
            if (core != null && core.getCallsNb() > 0) {
                CynonexVoipCallParams params = core.createDefaultCallParameters();
                // 需要校验remote params, 否则会崩溃
                if (currentCall != null && currentCall.getRemoteParams() != null && currentCall.getRemoteParams().getVideoEnabled()) {
                    params.setVideoEnabled(isVideoEnabled);
                } else {
                    params.setVideoEnabled(false);
                }

                // On a connection that VoipUtils does not rate as high bandwidth, the call
                // parameters ask for low-bandwidth mode.
                boolean isLowBandwidthConnection = !VoipUtils.isHighBandwidthConnection(this);
                if (isLowBandwidthConnection) {
                    params.enableLowBandwidth(true);
                    Logger2.debug(TAG, "Low bandwidth enabled in call params");
                }

                if (!CynonexVoipManager.getInstance().acceptCallWithParams(currentCall, params)) {
                    ToastUtils.show(this, "An error occurred while accepting call");
                } else {
                    startInCallScreen();
                }

                // The screen closes whether or not the accept succeeded; only on success is
                // InCallActivity started first.
                finish();
                instance = null;
            }
        }
    }

    private void startInCallScreen() {
        // With no storage config or no picture, an empty URL is passed. Otherwise the URL is the
        // base URL followed by the current picture path.
        StorageServerInfo qnConfig = ServerConfigLoader.getStorageServerInfo(this);
        // No timestamp query is appended here, unlike the URL built in SnapshotTask.
        String baseUrl = "";
        if (qnConfig != null && pictureUrl != null) {
            baseUrl = qnConfig.getBaseUrl();
            baseUrl += pictureUrl;
        }
        Intent intent = new Intent(this, InCallActivity.class);
        intent.putExtra("com.cynonex.weiju.url", baseUrl);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed as an Integer; only the six views tagged in onCreate are registered
        // with this listener.
        switch ((Integer) v.getTag()) {
            case ACTION_REJECT:
                hangupAndFinish();
                break;
            case ACTION_AUDIO_ANSWER:
                acceptCall(false);
                break;
            case ACTION_VIDEO_ANSWER:
                acceptCall(true);
                break;
            case ACTION_UNLOCK_DOOR:
                unlockDoor();
                break;
            case ACTION_SNAPSHOT:
                // A null path from CallSnapshotManager means no snapshot was saved. A non-null
                // path is shown in the toast and handed to StorageUtils.scanMedia.
                String path = CallSnapshotManager.getInstance().getSnapshotPath();
                if (path != null) {
                    ToastUtils.show(this, getResources().getString(R.string.security_snapshot_saveto) + path);
                    StorageUtils.scanMedia(this, path);
                } else {
                    ToastUtils.show(this, R.string.security_snapshot_failed);
                }
                break;
            case ACTION_UNLOCK_ELEVATOR:
                unlockElevator();
                break;
            default:
                break;

        }
    }

    private void unlockDoor() {
        // Only remote user names starting with T, W or H send an unlock request; any other caller
        // is silently ignored.
        if (currentCall != null && currentCall.getRemoteAddress().getUserName() != null) {
            String sipNum = currentCall.getRemoteAddress().getUserName();
            if (currentCall.getRemoteAddress().getUserName() != null && (sipNum.startsWith("T") || sipNum.startsWith("W") || sipNum.startsWith("H"))) {
                Bundle args = new Bundle();
                args.putString("extra.unlock.sipnum", sipNum);
                // Destroying first makes initLoader build a fresh loader with the new arguments on
                // each tap. Otherwise initLoader would reuse the existing loader with id 450 and
                // its earlier result.
                this.getLoaderManager().destroyLoader(450);
                this.getLoaderManager().initLoader(450, args, unlockLoaderCallbacks);
            }
        }
    }

    private void unlockElevator() {
        // Same caller-prefix rule as unlockDoor, but it uses loader id 294 with the same
        // callbacks.
        if (currentCall != null && currentCall.getRemoteAddress().getUserName() != null) {
            String sipNum = currentCall.getRemoteAddress().getUserName();
            if (currentCall.getRemoteAddress().getUserName() != null && (sipNum.startsWith("T") || sipNum.startsWith("W") || sipNum.startsWith("H"))) {
                Bundle args = new Bundle();
                args.putString("extra.unlock.sipnum", sipNum);
                this.getLoaderManager().destroyLoader(294);
                this.getLoaderManager().initLoader(294, args, unlockLoaderCallbacks);
            }
        }
    }

    public void onIncomingCallEnded(CynonexVoipCall call) {
        // Uses equals, so a null argument closes the screen only while no call has been bound.
        if (currentCall == null || currentCall.equals(call)) {
            // we dont care about other calls ending
            cleanupCall();
            finish();
            instance = null;
        }
    }

    final void bindCall(CynonexVoipCall call) {
        // With no call found, the screen releases CallManager when allowed and closes.
        if (call == null) {
            // Bypass this activity
            Logger2.debug(TAG, "Couldn't find incoming call");
            cleanupCall();
            finish();
            instance = null;
        } else {
            // When the call's remote session id matches CallManager's session, CallManager's
            // picture URL replaces the one from the intent.
            if (CallManager.getInstance().getSessionId() == call.getRemoteSessionId()) {
                incomingPicUrl = CallManager.getInstance().getPictureUrl();

                // 开始抓拍
                if (!TextUtils.isEmpty(incomingPicUrl) && PictureState.NONE == pictureState) {
                    pictureState = PictureState.DOWNLOADING;
                    snapshotTask = new SnapshotTask();
                    handler.post(snapshotTask);
                }
            }

            currentCall = call;
            CynonexVoipAddress remoteAddress = currentCall.getRemoteAddress();
            displayName = remoteAddress.getDisplayName();
            String address = remoteAddress.asStringUriOnly();
            // With no display name, the user name parsed from the address URI is shown instead.
            if (TextUtils.isEmpty(displayName)) {
                displayName = VoipUtils.getUsernameFromAddress(address);
            }
            contactName.setText(displayName);

            CallSnapshotManager.getInstance().setCallerNumber(VoipUtils.getUsernameFromAddress(address));
            CallSnapshotManager.getInstance().setCallerName(displayName);

            // Only callers passing the same T, W or H prefix check used for unlocking are recorded
            // with CallSnapshotManager.
            if (currentCall.getRemoteAddress().getUserName() != null && (currentCall.getRemoteAddress().getUserName().startsWith("T") || currentCall.getRemoteAddress().getUserName().startsWith("W") || currentCall.getRemoteAddress().getUserName().startsWith("H"))) {
                CallSnapshotManager.getInstance().recordSnapshotCall(currentCall);
            }


            //update UI
            updateUi(CallUiState.CONNECTED, call);

            // schedule auto answer feature
            int seconds = Integer.valueOf((int) AccountSettings.get(this, "key.ui.setting.call.autoAnswer"));
            if (seconds > 0) {
                autoAnswerTask = new AutoAnswerTask();
                handler.postDelayed(autoAnswerTask, seconds * 1000);
            }

            // Scheduled only once, even if bindCall runs again, because the static field is
            // checked first.
            if (timeoutTask == null) {
                timeoutTask = new TimeoutTask();
                handler.postDelayed(timeoutTask, AUTO_HANGUP_DELAY_MS);
            }
        }
    }

    private void cleanupCall() {
        // CallManager is released only when no main activity exists in the activity stack;
        // otherwise it is left for that activity.
        if (!ActivityManager.instance().hasMainActivity()) {
            CallManager.getInstance().release(this);
        }
    }

    private void initCall() {
        // Runs only before a call is bound.
        if (currentCall == null) {
            // The listener is added at most once; findIncomingCall then binds a ringing call if
            // the core already has one.
            if (CallManager.getInstance().isIncomingPending()) {
                CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
                if (core != null) {
                    // register the listener
                    if (coreListener == null) {
                        coreListener = new CoreListener();
                        core.addListener(coreListener);
                    }

                    findIncomingCall();
                }
            } else {
                // With no intent, the screen hands off to the welcome screen and closes.
                if (getIntent() == null) {
                    // redirect to the welcome screen
                    startActivity(new Intent(this, WelcomActivity.class));
                    finish();
                    instance = null;
                } else {
                    /*
                     * 显示正在呼入界面：
                     * 等待登陆
                     */
                    if (!TextUtils.isEmpty(incomingTitle)) {
                        contactName.setText(incomingTitle);
                    }
                    updateUi(CallUiState.INITING, null);
                    // the call manager and its call are not ready yet, wait for them to be initialized
                    CallManager.getInstance().attach(this, new IncomingCallReadyListener(this));
                }
            }
        }
    }

    /**
     * 寻找现有的通话
     */
    final void findIncomingCall() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null) {
            // bind incoming call
            CynonexVoipCall call = null;
            // Keeps the last ringing call and terminates everything else. For example, with [A
            // ringing, B active, C ringing], B is ended, then A is ended when C replaces it, and C
            // is bound.
            List<CynonexVoipCall> calls = VoipUtils.getCalls(core);
            for (CynonexVoipCall lc : calls) {
                if (CynonexVoipCall.State.IncomingReceived == lc.getState()) {
                    if (call != null) {
                        // cancel all other incoming calls
                        core.terminateCall(call);
                    }
                    call = lc;
                } else {
                    // cancel all other calls
                    core.terminateCall(lc);
                }
            }
            if (call != null) {
                bindCall(call);
            } else {
                // 可能是通话已经结束
                handler.post(new ShowCallerNameTask(this));
                handler.postDelayed(ringTimeoutTask, 5000);
            }
        }
    }

    /**
     * 更新界面
     */
    void updateUi(CallUiState state, CynonexVoipCall call) {
        // NONE, INITING and WAIT_CONNECTED all hide the call buttons and differ only in the prompt
        // text. CONNECTED with a null call changes nothing.
        if (state == CallUiState.NONE) {
            //隐藏通话控制按钮
            rejectButton.setVisibility(View.GONE);
            audioAnswerButton.setVisibility(View.GONE);
            videoAnswerButton.setVisibility(View.GONE);

            //显示底部提示
            promptView.setVisibility(View.VISIBLE);
            promptView.setText("");
        } else if (state == CallUiState.INITING) {
            //隐藏通话控制按钮
            rejectButton.setVisibility(View.GONE);
            audioAnswerButton.setVisibility(View.GONE);
            videoAnswerButton.setVisibility(View.GONE);

            //显示底部提示
            promptView.setVisibility(View.VISIBLE);

            //显示正在初始化
            promptView.setText(R.string.call_incoming_initial);
        } else if (state == CallUiState.WAIT_CONNECTED) {
            rejectButton.setVisibility(View.GONE);
            audioAnswerButton.setVisibility(View.GONE);
            videoAnswerButton.setVisibility(View.GONE);

            promptView.setVisibility(View.VISIBLE);
            promptView.setText(R.string.call_incoming_connecting);
        } else if (state == CallUiState.CONNECTED && call != null) {
            // Video is assumed when the remote parameters are missing. Exactly one answer button
            // is visible: video for a video offer, audio otherwise.
            boolean isVideoCall = true;
            if (call.getRemoteParams() != null) {
                isVideoCall = call.getRemoteParams().getVideoEnabled();
            }
            rejectButton.setVisibility(View.VISIBLE);
            audioAnswerButton.setVisibility(isVideoCall ? View.GONE : View.VISIBLE);
            videoAnswerButton.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);

            //隐藏底部提示
            promptView.setVisibility(View.GONE);
        }
    }


    private class AutoAnswerTask implements Runnable {

        @Override
        public void run() {
            // The field is cleared before answering. acceptCall(true) still falls back to audio
            // when the remote side offered no video.
            autoAnswerTask = null;
            acceptCall(true);
        }
    }

    private class TimeoutTask implements Runnable {

        @Override
        public void run() {
            // Ends all calls and closes the screen, then clears the static field so a later
            // bindCall can schedule a new timeout.
            hangupAndFinish();
            timeoutTask = null;
        }
    }

    public CynonexVoipCall getCurrentCall() {
        return currentCall;
    }

    /**
     * Stores the new title and URL but does not update contactName. A load starts only if none is
     * in flight.
     */
    public void setIncomingInfo(String title, String picUrl) {
        incomingTitle = title;
        incomingPicUrl = picUrl;

        // 开始抓拍
        if (PictureState.NONE == pictureState) {
            pictureState = PictureState.DOWNLOADING;
            snapshotTask = new SnapshotTask();
            handler.post(snapshotTask);
        }
    }

    /**
     * UI work triggered by core events is posted to the activity's handler rather than done inside
     * the callback.
     */
    class CoreListener extends CynonexVoipCoreListenerBase {
        final IncomingCallActivity activity = IncomingCallActivity.this;

        @Override
        public void messageReceived(CynonexVoipCore core, CynonexVoipChatRoom chat_room, CynonexVoipChatMessage cynonexVoipChatMessage) {
            Logger2.info(TAG, "recv message : " + cynonexVoipChatMessage.getText());
            JSONObject json = null;
            try {
                // A text that is not a JSON object raises ClassCastException, and malformed JSON
                // raises JSONException. Both are caught and only printed.
                json = (JSONObject) new JSONTokener(cynonexVoipChatMessage.getText()).nextValue();
                String cmd = json.getString("cmd");
                if ("unlock" == cmd || "unlock".equals(cmd)) {
                    String result = json.getString("result");
                    handler.post(new UnlockResultToastTask(this, result));
                } else if ("calllog_snap" == cmd || "calllog_snap".equals(cmd)) {
                    // A snapshot file name is handled only while snapshotUrl is still null, so
                    // only the first one is taken.
                    if (json.has("filename") && snapshotUrl == null) {
                        String filename = json.getString("filename");
                        // An empty file name records the call with CallSnapshotManager instead of
                        // building a picture path.
                        if (TextUtils.isEmpty(filename)) {
                            CallSnapshotManager.getInstance().recordSnapshotCall(currentCall);
                        } else {
                            String callerPhone = "";
                            if (CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull() != null) {
                                CynonexVoipCall call = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull().getCurrentCall();
                                if (call != null) {
                                    callerPhone = call.getRemoteAddress().getUserName();
                                }
                            }
                            // A picture path is built only when a session token exists.
                            if (AccountSettings.getSessionToken(IncomingCallActivity.this) != null) {

                                // For example, caller "T100" and file name "abc" give
                                // "calllog_snap/T100/abc.jpg". With no current call, the caller
                                // part is empty, giving "calllog_snap//abc.jpg".
                                snapshotUrl = String.format("%s%s/%s.jpg", "calllog_snap/", callerPhone, filename);
                                CallLogRecorder.getInstance().setNote(snapshotUrl);
                                // If a load is already running, no new task is posted. The new
                                // snapshotUrl is then considered only the next time SnapshotTask
                                // runs.
                                if (pictureState == PictureState.NONE) {
                                    pictureState = PictureState.DOWNLOADING;
                                    snapshotTask = new SnapshotTask();

                                    handler.post(snapshotTask);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void infoReceived(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipInfoMessage info) {
            Logger2.info(TAG, "info.getContent() : " + info.getContent().getDataAsString());
            String result = "";
            try {
                // Same parsing as messageReceived; an unlock result here is shown through the
                // retry variant of the toast task.
                JSONObject json = (JSONObject) new JSONTokener(info.getContent().getDataAsString()).nextValue();
                String cmd = json.getString("cmd");
                if ("unlock" == cmd || "unlock".equals(cmd)) {
                    result = json.getString("result");
                    handler.post(new UnlockResultToastRetryTask(this, result));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            // The base implementation is called even when parsing failed.
            super.infoReceived(core, call, info);
        }

        @Override
        public void callState(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipCall.State state, String message) {
            Logger2.info(TAG, "call state = " + state.toString() + ", message = " + message);

            // The first call to reach IncomingReceived before binding cancels the 5-second ring
            // timeout and is handed to ForwardCallTask.
            if (currentCall == null && CynonexVoipCall.State.IncomingReceived == state) {
                handler.removeCallbacks(ringTimeoutTask);
                ringTimeoutTask = null;

                handler.post(new ForwardCallTask(this, call));
            }

            // Compared by reference, so only the bound call's end or release closes the screen.
            if (call == currentCall && (CynonexVoipCall.State.CallEnd == state || CynonexVoipCall.State.CallReleased == state)) {
                // 通话终止
                Logger2.info(TAG, "incoming call ended.");
                onIncomingCallEnded(call);
            }


            if (state == CynonexVoipCall.State.StreamsRunning) {
                // Re-applies the current speaker setting once media streams start.
                core.enableSpeaker(core.isSpeakerEnabled());
            }
        }
    }

    /**
     * 抓拍任务
     */
    class SnapshotTask implements Runnable {
        final IncomingCallActivity activity = IncomingCallActivity.this;

        /**
         * retryCount is only read in this class; while it is 0, a load waits 100 ms before
         * starting.
         */
        int retryCount = 0;
        long lastCaptureTime = 0;

        private ImageLoadingListener imageListener = new AvatarImageLoadingListener(this);

        private SnapshotTask() {
        }

        @Override
        public void run() {
            Logger2.info(TAG, "capture runnable");

            // With both URLs empty, the state goes back to NONE so a later event can start a load
            // again.
            if (TextUtils.isEmpty(incomingPicUrl) && TextUtils.isEmpty(snapshotUrl)) {
                pictureState = PictureState.NONE;
                return;
            }

            // The first run prefers incomingPicUrl. Later runs switch between the two URLs when
            // both exist: a current snapshotUrl gives way to incomingPicUrl, and a current
            // incomingPicUrl gives way to snapshotUrl.
            if (pictureUrl == null) {
                if (!TextUtils.isEmpty(incomingPicUrl)) {
                    pictureUrl = incomingPicUrl;
                } else {
                    pictureUrl = snapshotUrl;
                }
            } else {
                if (!TextUtils.isEmpty(incomingPicUrl) && pictureUrl.equals(snapshotUrl)) {
                    pictureUrl = incomingPicUrl;
                } else if (!TextUtils.isEmpty(snapshotUrl) && pictureUrl.equals(incomingPicUrl)) {
                    pictureUrl = snapshotUrl;
                }
            }

            //拼凑路径
            lastCaptureTime = System.currentTimeMillis();
            // The timestamp query makes each load a distinct URL, for example "p.jpg?123".
            String urlPath = pictureUrl + "?" + String.valueOf(lastCaptureTime);

            StorageServerInfo qnConfig = ServerConfigLoader.getStorageServerInfo(IncomingCallActivity.this);
            // Without a view or storage configuration, no load is made and pictureState stays
            // DOWNLOADING.
            if (pictureView != null && qnConfig != null) {
                Logger2.info(TAG, "incoming calllog_snap url : " + qnConfig.getBaseUrl() + urlPath);

                findViewById(R.id.incoming_info).setVisibility(View.VISIBLE);
                findViewById(R.id.incoming_unlock).setVisibility(View.VISIBLE);


                if (retryCount == 0) {
                    try {
                        // This sleep blocks the handler's thread, the thread that created the
                        // activity, for 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                com.cynonex.weiju.utils.Logger2.debug("test", "Call picuture start" + qnConfig.getBaseUrl() + urlPath);
                // Progress and the load result are reported to AvatarImageLoadingListener, which
                // was built with this task.
                ImageLoader2.display(qnConfig.getBaseUrl() + urlPath, pictureView, ImageLoader2.ImageType.CALL_SANP, imageListener, true);
            }
        }
    }

    /**
     * NONE is the only state from which a new picture load is started.
     */
    enum PictureState {
        NONE, DOWNLOADING, DOWNLOADED
    }

    /**
     * Selects which of the branches in updateUi is applied.
     */
    enum CallUiState {
        NONE, INITING, WAIT_CONNECTED, CONNECTED
    }
}
