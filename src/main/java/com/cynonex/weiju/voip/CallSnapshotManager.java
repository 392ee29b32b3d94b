package com.cynonex.weiju.voip;

import android.text.TextUtils;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipChatMessage;
import com.cynonex.voip.core.CynonexVoipChatRoom;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Snapshots of a door call: asks the calling door station to store its camera picture for the call
 * record (chat {"cmd":"calllog_snap"}; the station answers with the file name), and saves the
 * current call's video picture on the device under the caller's name.
 */
public class CallSnapshotManager {

    private static final String TAG = CallSnapshotManager.class.getSimpleName();

    private static CallSnapshotManager instance;

    private String callerNumber;
    private String callerName;

    public static synchronized CallSnapshotManager getInstance() {
        if (instance == null) {
            instance = new CallSnapshotManager();
        }
        return instance;
    }

    public void setCallerNumber(String number) {
        callerNumber = number;
    }

    public void setCallerName(String name) {
        callerName = name;
    }

    /**
     * Saves the current call's video picture as {@code <root>/snapshot/<caller>_<time>.jpg};
     * returns its path, or null without a call or a picture.
     */
    public String getSnapshotPath() {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        CynonexVoipCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            return null;
        }
        File dir = new File(StorageUtils.getRootPath() + "snapshot");
        dir.mkdirs();
        String caller = TextUtils.isEmpty(callerName) ? callerNumber : callerName;
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // getName keeps a slash in the caller's name from leading into another folder.
        File file = new File(dir, new File(caller + "_" + time + ".jpg").getName());
        call.takeSnapshot(file.getAbsolutePath());
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** Asks the call's door station for the picture of this call (sent over chat). */
    public void recordSnapshotCall(CynonexVoipCall call) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core == null || call == null || !core.isNetworkReachable()) {
            return;
        }
        CynonexVoipAddress remote = call.getRemoteAddress();
        CynonexVoipChatRoom room = core.getOrCreateChatRoom("sip:" + remote.getUserName() + "@" + remote.getDomain());
        if (room == null) {
            return;
        }
        room.sendMessage(room.createCynonexVoipChatMessage("{\"cmd\":\"calllog_snap\"}"),
                new CynonexVoipChatMessage.StateListener() {
                    @Override
                    public void onCynonexVoipChatMessageStateChanged(CynonexVoipChatMessage msg,
                            CynonexVoipChatMessage.State state) {
                        Logger2.debug(TAG, "calllog_snap " + state);
                    }
                });
    }
}
