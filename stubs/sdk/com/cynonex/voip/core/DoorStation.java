// Stand-in (not served): the SIP server and door station the Cynonex VoIP core talks to. It answers
// the core's calls and messages as a door station does, and callIn(...) is the one member beyond
// what the app calls: a door station calling the resident, for runs and tests.
package com.cynonex.voip.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The remote side of every call. Outgoing calls (monitoring) ring and are answered after
 * {@link #ANSWER_MS}; the station ends a monitor session after {@link #MONITOR_LIMIT_MS} with an
 * INFO {"cmd":"monitor_timeout"} and a talk after {@link #TALK_LIMIT_MS}; a call it places gives up
 * unanswered after {@link #RING_TIMEOUT_MS} (Missed). It answers {"cmd":"unlock"} (INFO or chat)
 * with {"cmd":"unlock","result":"success"} while it has a call with the resident ("fail"
 * otherwise), and {"cmd":"calllog_snap"} (chat) by storing a picture under
 * {@code <weiju.server.files>/calllog_snap/<station>/<name>.jpg}, which the server stand-in serves,
 * and replying {"cmd":"calllog_snap","filename":"<name>"}. All times are on the main looper.
 */
public final class DoorStation {
    static final long RINGING_MS = 300;
    static final long ANSWER_MS = 1000;
    static final long REPLY_MS = 300;
    static final long RING_TIMEOUT_MS = 90000;
    static final long MONITOR_LIMIT_MS = 60000;
    static final long TALK_LIMIT_MS = 120000;

    private final CynonexVoipCore core;

    DoorStation(CynonexVoipCore core) {
        this.core = core;
    }

    /**
     * A door station calls the resident registered on the running core. Returns the call, which
     * reaches the listeners as IncomingReceived, or null when no core runs or it is not registered.
     */
    public static CynonexVoipCall callIn(String stationUser, String displayName, boolean video) {
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core == null || !core.isRegistered() || stationUser == null || stationUser.length() == 0) {
            return null;
        }
        CynonexVoipAddress local = core.localAddress();
        CynonexVoipAddress remote = new CynonexVoipAddress(displayName, stationUser, local.getDomain(), 0);
        final CynonexVoipCall call = new CynonexVoipCall(core, CallDirection.Incoming, local, remote,
                new CynonexVoipCallParams(false, false), new CynonexVoipCallParams(video, false),
                System.currentTimeMillis() / 1000);
        core.incoming(call);
        core.later(call, RING_TIMEOUT_MS, new Runnable() {
            @Override
            public void run() {
                call.core.end(call, new ErrorInfo(Reason.NotAnswered, 487, "Request Terminated"),
                        CynonexVoipCallLog.CallStatus.Missed, false);
            }
        });
        return call;
    }

    /** The server routes the resident's call: refused without registration, busy, or it rings. */
    void onInvite(final CynonexVoipCall call) {
        final String user = call.remote.getUserName();
        CynonexVoipAddress local = core.localAddress();
        final ErrorInfo refusal;
        if (!core.isRegistered() || !core.isNetworkReachable()) {
            refusal = new ErrorInfo(Reason.IOError, 503, "Service Unavailable");
        } else if (user == null || user.length() == 0 || !local.getDomain().equals(call.remote.getDomain())) {
            refusal = new ErrorInfo(Reason.NotFound, 404, "Not Found");
        } else if (inCallWith(user, call)) {
            refusal = new ErrorInfo(Reason.Busy, 486, "Busy Here");
        } else {
            refusal = null;
        }
        if (refusal != null) {
            core.later(call, REPLY_MS, new Runnable() {
                @Override
                public void run() {
                    core.end(call, refusal, CynonexVoipCallLog.CallStatus.Aborted, true);
                }
            });
            return;
        }
        core.setCallState(call, CynonexVoipCall.State.OutgoingProgress, "Call in progress");
        core.later(call, RINGING_MS, new Runnable() {
            @Override
            public void run() {
                core.setCallState(call, CynonexVoipCall.State.OutgoingRinging, "Remote ringing");
            }
        });
        core.later(call, ANSWER_MS, new Runnable() {
            @Override
            public void run() {
                // The station's answer: it sends video and never asks for low bandwidth.
                call.remoteParams = new CynonexVoipCallParams(true, false);
                core.connect(call);
            }
        });
    }

    /** Time limits of an answered call. */
    void onConnected(final CynonexVoipCall call) {
        if (call.direction == CallDirection.Outgoing) {
            core.later(call, MONITOR_LIMIT_MS, new Runnable() {
                @Override
                public void run() {
                    call.userData = VoipConstants.USER_DATA_CHECK_TIMEOUT;
                    core.receiveInfo(call, "{\"cmd\":\"monitor_timeout\"}");
                    core.later(call, REPLY_MS, new Runnable() {
                        @Override
                        public void run() {
                            hangUp(call);
                        }
                    });
                }
            });
        } else {
            core.later(call, TALK_LIMIT_MS, new Runnable() {
                @Override
                public void run() {
                    hangUp(call);
                }
            });
        }
    }

    private void hangUp(CynonexVoipCall call) {
        core.end(call, new ErrorInfo(Reason.None, 200, "Call terminated by remote"),
                CynonexVoipCallLog.CallStatus.Success, false);
    }

    void onInfo(final CynonexVoipCall call, String text) {
        if ("unlock".equals(command(text))) {
            core.later(core, REPLY_MS, new Runnable() {
                @Override
                public void run() {
                    core.receiveInfo(call, "{\"cmd\":\"unlock\",\"result\":\"success\"}");
                }
            });
        }
    }

    void onChat(final CynonexVoipAddress station, String text) {
        String cmd = command(text);
        final String reply;
        if ("unlock".equals(cmd)) {
            reply = "{\"cmd\":\"unlock\",\"result\":\"" + (inCallWith(station.getUserName(), null) ? "success" : "fail") + "\"}";
        } else if ("calllog_snap".equals(cmd)) {
            String name = String.valueOf(System.currentTimeMillis());
            File file = new File(new File(new File(filesFolder(), "calllog_snap"), station.getUserName()), name + ".jpg");
            reply = "{\"cmd\":\"calllog_snap\",\"filename\":\"" + (writePicture(file, station.getUserName()) ? name : "") + "\"}";
        } else {
            return;
        }
        core.later(core, REPLY_MS, new Runnable() {
            @Override
            public void run() {
                core.receiveChat(station, reply);
            }
        });
    }

    private boolean inCallWith(String user, CynonexVoipCall except) {
        for (CynonexVoipCall c : core.getCalls()) {
            if (c != except && user.equals(c.remote.getUserName())) {
                return true;
            }
        }
        return false;
    }

    private static String command(String json) {
        try {
            return new JSONObject(json).optString("cmd", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The folder the server stand-in serves files from. */
    static File filesFolder() {
        return new File(System.getProperty("weiju.server.files", "target/server-files"));
    }

    /** Writes the station camera's picture (a plain frame with its name and time) as a JPEG. */
    static boolean writePicture(File file, String station) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 60, 80));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        canvas.drawText(String.valueOf(station), 16, 40, paint);
        canvas.drawText(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), 16, 220, paint);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
