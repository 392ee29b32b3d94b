/*
 * Turns VoIP core events into UI updates for MonitorFullScreenActivity. Chat and INFO messages
 * carry JSON with a cmd field, and matching commands are handed to tasks posted on the activity's
 * handler. On an end, error or release, a state change turns the stored exit reason into a toast.
 * It then finishes the activity if no call remains; otherwise it syncs video, updates the controls
 * and screens remote video requests.
 */
package com.cynonex.weiju.voip.ui;

import com.cynonex.voip.VoipSettings;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipChatMessage;
import com.cynonex.voip.core.CynonexVoipChatRoom;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipInfoMessage;
import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorFragment;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MonitorCoreListener extends CynonexVoipCoreListenerBase
{
    final MonitorFullScreenActivity activity;

	MonitorCoreListener(MonitorFullScreenActivity activity)
    {
        this.activity = activity;
    }
	
    @Override
    public void messageReceived(CynonexVoipCore core, CynonexVoipChatRoom cr, CynonexVoipChatMessage message)
    {
        Logger2.info(MonitorFullScreenActivity.TAG, "recv message : " + message.getText());
        JSONObject jsonObj;
        try
        {
            // The text must be JSON with a string cmd, and an unlock message also needs a string
            // result. Bad JSON or a missing key is only printed by the catch, and any other cmd is
            // ignored.
            jsonObj = new JSONObject(message.getText());
            String cmd = jsonObj.getString("cmd");
            if("unlock".equals(cmd))
            {
            	String result = jsonObj.getString("result");
                activity.handler.post(new MonitorUnlockResultTask(this, result));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void infoReceived(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipInfoMessage info)
    {
        Logger2.info(MonitorFullScreenActivity.TAG, "info.getContent() : " + info.getContent().getDataAsString());
        try
        {
            JSONObject jsonObj = new JSONObject(info.getContent().getDataAsString());
            String cmd = jsonObj.getString("cmd");
            if ("unlock".equals(cmd))
            {
                String result = jsonObj.getString("result");
                // The task receives the raw result string and only checks whether it contains
                // "success".
                activity.handler.post(new MonitorUnlockInfoResultTask(this,result));
            }
            else if ("monitor_timeout".equals(cmd))
            {
                activity.handler.post(new MonitorTimeoutTask(this));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The base handler runs after the parsing even when the JSON was bad, because the catch
        // does not return.
        super.infoReceived(core, call, info);
    }

    @Override
    public void callState(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipCall.State state, String message)
    {
        Logger2.info(MonitorFullScreenActivity.TAG,
                "call state = " + state.toString() + ", message = " + message
                        + ", getErrorInfo().getReason() = " + call.getErrorInfo().getReason().toString());

        if (state == CynonexVoipCall.State.CallEnd || state == CynonexVoipCall.State.Error
                || state == CynonexVoipCall.State.CallReleased)
        {
            // mMonitorExitReason is static state shared with AccessMonitorFragment. TIMEOUT gives
            // a long toast, DEVICE_BUSY a short one, and any other reason gives no toast.
            if (AccessMonitorFragment.mMonitorExitReason == MonitorExitReason.TIMEOUT)
            {
                Logger2.info(MonitorFullScreenActivity.TAG, "call reason : "
                        + activity.getResources().getString(R.string.security_monitor_timeout_already_exit));
                ToastUtils.showLongToast(activity.getApplicationContext(), R.string.security_monitor_timeout_already_exit);
            }
            else if (AccessMonitorFragment.mMonitorExitReason == MonitorExitReason.DEVICE_BUSY)
            {
                Logger2.info(MonitorFullScreenActivity.TAG, "call reason : "
                        + activity.getResources().getString(R.string.call_incall_prompt_device_busy));
                ToastUtils.show(activity.getApplicationContext(), R.string.call_incall_prompt_device_busy);
            }
            
            // The reason is reset on every end, error or release, so a reason from one session is
            // not reported again in the next.
            AccessMonitorFragment.mMonitorExitReason = MonitorExitReason.NONE;
        }

        // With zero calls left the activity finishes and the method returns, so no control updates
        // reach the closing screen.
        if (core.getCallsNb() == 0)
        {
            Logger2.info(MonitorFullScreenActivity.TAG, "incall call ended.");
            activity.finish();
            return;
        }

        if (state == CynonexVoipCall.State.StreamsRunning)
        {
            boolean enabled = call.getCurrentParamsCopy().getVideoEnabled();
            if (enabled != activity.isVideoEnabled)
            {
                activity.isVideoEnabled = enabled;
                activity.switchVideo(activity.isVideoEnabled, false);
            }

            // Extra work for running streams is posted to the handler, while enableCallControls
            // runs right here in the callback.
            activity.handler.post(new MonitorStreamsRunningTask(this));

            activity.enableCallControls();
        }

        activity.refreshCallControls();

        if (state == CynonexVoipCall.State.CallUpdatedByRemote)
        {
            // With video off in the settings, the update is refused at once. Otherwise the request
            // task is posted only when remote video is newly added, auto-accept is off and no
            // conference is active; in any other case nothing here answers the update.
            if (!VoipSettings.getInstance().isVideoEnabled())
            {
                activity.acceptCallUpdate(false);
            }
            else
            {
                boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
                boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
                boolean autoAcceptCameraPolicy = VoipSettings.getInstance().shouldAutoAcceptVideoRequests();
                if ((remoteVideo == true) && (localVideo == false) && (!autoAcceptCameraPolicy) && (!core
                        .isInConference()))
                {
                    activity.handler.post(new MonitorCallUpdateRequestTask(this));
                }
            }
        }

    }

    @Override
    public void callVideoTimeout(CynonexVoipCore core, CynonexVoipCall call)
    {
        super.callVideoTimeout(core, call);
        // The base handler runs first, then the UI reaction is posted to the activity's handler.
        activity.handler.post(new MonitorVideoTimeoutTask(this));
    }
}
