/*
 * Handles registration and call-state events from the VoIP core. A cleared registration removes
 * the matching stored credentials, and a failed one is reported to PageTracker. IncomingReceived
 * either accepts and shows the new call or terminates it. Connected opens the monitor or in-call
 * screen depending on direction. CallReleased shows outcome toasts, tells any open call screens
 * the call ended, and finishes the call-log record that IncomingReceived opened.
 */
package com.cynonex.weiju.voip;

import com.cynonex.voip.VoipConstants;
import com.cynonex.voip.core.CallDirection;
import com.cynonex.voip.core.CynonexVoipAuthInfo;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallLog;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.voip.core.CynonexVoipProxyConfig;
import com.cynonex.voip.core.Reason;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorFragment;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.calllog.CallLogRecorder;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;
import com.cynonex.weiju.voip.ui.MonitorExitReason;
import com.cynonex.weiju.voip.ui.MonitorFullScreenActivity;

public class VoipCoreListener extends CynonexVoipCoreListenerBase {

    public static final String TAG = VoipCoreListener.class.getSimpleName();

    /**
     * 用户身份注册状态变化。
     * 
     * @param core VOIP引擎。
     * @param voipCfg VOIP服务器配置。
     * @param rs 注册状态。
     * @param desc 说明。
     */
    @Override
    public void registrationState(CynonexVoipCore core, CynonexVoipProxyConfig voipCfg,
            CynonexVoipCore.RegistrationState rs, String desc) {
        // The credentials are looked up by the proxy config's identity, realm and domain, and
        // removed only if a match exists.
        if (rs.equals(CynonexVoipCore.RegistrationState.RegistrationCleared)) {
            if (core != null) {
                CynonexVoipAuthInfo authInfo = core.findAuthInfo(voipCfg.getIdentity(),
                        voipCfg.getRealm(),
                        voipCfg.getDomain());
                if (authInfo != null) {
                    core.removeAuthInfo(authInfo);
                }
            }
        } else if (rs.equals(CynonexVoipCore.RegistrationState.RegistrationFailed)) {
            PageTracker.getInstance().reportRegistrationFailed(desc);
        }
    }

    /**
     * 呼叫状态变化。
     * 
     * @param core VOIP引擎。
     * @param call 本次呼叫。
     * @param cs 呼叫状态。
     * @param desc 说明。
     */
    @Override
    public void callState(CynonexVoipCore core, CynonexVoipCall call, CynonexVoipCall.State cs, String desc) {
        Logger2.info(TAG, "call state = " + cs.toString());
        // When the incoming-call screen already holds a different call, the new call is terminated
        // and the method returns before any log record is opened for it.
        if (cs == CynonexVoipCall.State.IncomingReceived) {
            if (IncomingCallActivity.hasInstance()) {
                // The monitor exit reason is reset before the comparison, so it is reset even when
                // the new call is then rejected.
                AccessMonitorFragment.mMonitorExitReason = MonitorExitReason.NONE;
                
                CynonexVoipCall curCall = IncomingCallActivity.getInstance().getCurrentCall();
                if (curCall != null && !curCall.equals(call)) {
                    Logger2.error(TAG, "terminateCall, current call not equal incoming.");
                    Logger2.error(TAG, "curCall = " + curCall.getRemoteAddress().getUserName());
                    Logger2.error(TAG, "call = " + call.getRemoteAddress().getUserName());
                    
                    core.terminateCall(call);
                    return;
                }
            }
            

            // A second simultaneous call is refused while the in-call screen exists. Otherwise the
            // new call becomes the current call.
            if (core.getCallsNb() > 1 && InCallActivity.hasInstance()) {
                Logger2.warn(TAG, "terminateCall, incall activity is instanciated.");
                core.terminateCall(call);
            } else {
                CallManager.getInstance().setCurrentCall(call);
                
                // For an extra call, if the full-screen monitor is open, the exit reason is set to
                // SELF_STOP before handleExtraCall() runs.
                if (core.getCallsNb() > 1) {
                    if (MonitorFullScreenActivity.hasInstance()) {
                        AccessMonitorFragment.mMonitorExitReason = MonitorExitReason.SELF_STOP;
                    }
                    
                    CallManager.getInstance().handleExtraCall(call);
                }
                
                // The record is opened before the incoming screen is shown; if none is open at
                // release, finishRecord() writes nothing.
                CallLogRecorder.getInstance().startRecord();
                CallManager.getInstance().showIncomingCall(null, call);
            }
        } else if (cs == CynonexVoipCall.State.Connected) {
            // The connect time is stamped for both directions and is ignored when no record is
            // open.
            CallLogRecorder.getInstance().setConnectTime(System.currentTimeMillis());
            
            // Outgoing calls go to the monitor screen, and the call is terminated with a toast if
            // that screen cannot be entered. Incoming calls go to the in-call screen.
            if (call.getDirection() == CallDirection.Outgoing) {
                LoaderUtils.hideLoading(326);
            
                if (!CallManager.getInstance().enterMonitorActivity()) {
                    Logger2.error(TAG, "enter monitor activity error!!");
                    core.terminateCall(call);
                    ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_monitor_failed);
                }
            } else {
                CallManager.getInstance().enterInCallActivity();
            }
        } else if (cs == CynonexVoipCall.State.CallReleased) {
            // Successful incoming calls report their P2P status. Outgoing calls hide the loader
            // and show a toast for no answer, busy, not found or IO error; other reasons get no
            // toast.
            if (CallDirection.Incoming.equals(call.getDirection())
                    && CynonexVoipCallLog.CallStatus.Success.equals(call.getCallLog().getStatus())) {
                PageTracker.getInstance().reportP2pStatus(call.getCallLog().getRtpP2pStatus().toString());
            } else if (CallDirection.Outgoing.equals(call.getDirection())) {
                LoaderUtils.hideLoading(326);
                
                //判断对方忙,不存在应给出相应提示
                if (call.getErrorInfo().getReason() ==  Reason.NotAnswered) {
                    ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_device_noanswer);
                } else if (call.getErrorInfo().getReason() == Reason.Busy) {
                    ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_device_busy);
                } else if (call.getErrorInfo().getReason() == Reason.NotFound) {
                    ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_device_not_found);
                } else if (call.getErrorInfo().getReason() == Reason.IOError) {
                    ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_monitor_failed);
                }
            }
            
            // An IllegalArgumentException from one screen is printed and skips the screens after
            // it. The timeout toast and finishRecord() still run.
            try {
                if (InCallActivity.hasInstance()) {
                    InCallActivity.getInstance().onCallEnded(call);
                }
                
                if (IncomingCallActivity.hasInstance()) {
                    IncomingCallActivity.getInstance().onIncomingCallEnded(call);
                }
                
                if (MonitorFullScreenActivity.hasInstance()) {
                    MonitorFullScreenActivity.getInstance().onCallEnded(call);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            
            // A call tagged with the check-timeout user-data constant gets an extra toast after
            // the screens are notified.
            Object obj = call.getUserData();
            if (null != obj && VoipConstants.USER_DATA_CHECK_TIMEOUT.equals(obj)) {
                ToastUtils.show(WeijuApplication.getInstance(), R.string.call_incall_prompt_check_timeout);
            }
            
            // The record is finished last, so it reads the call log's final status, duration and
            // packet counts.
            CallLogRecorder.getInstance().finishRecord(call);
        }
    }
}
