/*
 * Builds one in-memory record per call and, when the call ends, appends it as a single
 * comma-separated line to a CSV file in the local log folder, which upload() can then send to
 * remote storage through the Qiniu upload manager. A record is opened by startRecord(), or by
 * setRecordStart(), which opens one if none is open. The setters fill it in, and finishRecord()
 * copies the call's details, writes the line and clears the record. The output stream is opened on
 * the first write and kept open between calls, and no record is started unless
 * AppFlags.isEnabled() is true.
 */
package com.cynonex.weiju.utils.calllog;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.voip.core.CallDirection;
import com.cynonex.voip.core.ErrorInfo;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallLog;
import com.cynonex.voip.VoipManager;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.AppFlags;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

/**
 * Collects the details of one call at a time and appends them as a line to a local CSV file.
 * upload() sends that file to Qiniu storage. Records are only kept while AppFlags.isEnabled()
 * is true.
 */
public class CallLogRecorder {
    /**
     * Created on the first getInstance() call and shared by every caller, including
     * VoipCoreListener and the upload handler.
     */
    private static CallLogRecorder instance = null;
    
    /**
     * The record of the call in progress, or null between calls; only one exists at a time, so
     * setters called while it is null do nothing.
     */
    private CallLogRecord currentRecord = null;
    
    private static final String CSV_FILE_NAME = "call-log-android.csv";
    private static final String REMOTE_LOG_DIR = "log/call/android/";
    
    /**
     * Built from the storage root; CallLogUploadHandler deletes the CSV from this same folder
     * after a successful upload.
     */
    static final String LOCAL_LOG_DIR = StorageUtils.getRootPath() + "log/";
    
    /**
     * Append-mode stream opened by the first writeRecord() and reused afterwards;
     * CallLogUploadHandler closes it and sets it to null before deleting the file, so the next
     * write reopens it and creates a fresh file.
     */
    FileOutputStream outputStream = null;
    /**
     * Context passed to the last upload() call; it stays null until upload() runs, and while it is
     * null no result toast is posted.
     */
    Context context = null;
    
    /**
     * 上次上传结果。
     */
    boolean uploadSucceeded = true;
    
    /**
     * Fields of one call. Time values are epoch milliseconds, and a time of zero or less means
     * "not set" and is written as empty columns.
     */
    private class CallLogRecord {
        String account;
        
        String remoteUser;
        String callId;
        CynonexVoipCallLog.CallStatus status;
        ErrorInfo errorInfo;
        CallDirection direction;
        
        long startTime;
        long endTime;
        long connectTime;
        long duration;
        
        long recordStart;
        String startFile;
        
        long recordEnd;
        String endFile;
        
        String note;
        
        long audioSentPackets;
        long videoSentPackets;
        long audioRecvPackets;
        long videoRecvPackets;
        
        int localNatType;
        int remoteNatType;
        
        boolean usedP2p;
        
        String userField;
        
        String localSipPort;
    }
    
    /**
     * A single completion handler bound to this recorder serves every upload.
     */
    private UpCompletionHandler uploadHandler = new CallLogUploadHandler(this);
    
    public static CallLogRecorder getInstance() {
        if (null == instance) {
            instance = new CallLogRecorder();
        }
        return instance;
    }
    
    /**
     * The folder must exist before FileOutputStream can create the CSV inside it, so it is made
     * here when logging is enabled.
     */
    private CallLogRecorder() {
        if (AppFlags.isEnabled()) {
            File logFolder = new File(LOCAL_LOG_DIR);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }
        }
    }
    
    /**
     * A record is opened only if none is pending, so calling this after setRecordStart() keeps the
     * recording start already stored. The empty userField avoids a literal "null" in that column.
     */
    public void startRecord() {
        if (AppFlags.isEnabled() && null == currentRecord) {
            currentRecord = new CallLogRecord();
            
            currentRecord.userField = "";
        }
    }
    
    /**
     * Does nothing when no record is open. Otherwise it copies the call's details, writes the
     * line, then clears the record so the next call starts from defaults.
     */
    public void finishRecord(CynonexVoipCall call) {
        if (AppFlags.isEnabled() && null != currentRecord) {
            // With a null call the call-derived fields keep their defaults: numbers stay 0, and
            // strings stay null and are written as the text "null".
            if (null != call) {
                VoipManager voipManager = VoipManager.getInstance();
                
                currentRecord.account = voipManager.getAccountName(voipManager.getCurrentAccount());
                
                currentRecord.remoteUser = call.getRemoteAddress().getUserName();
                currentRecord.callId = call.getCallLog().getCallId();
                currentRecord.status = call.getCallLog().getStatus();
                currentRecord.errorInfo = call.getErrorInfo();
                
                currentRecord.startTime = call.getCallLog().getTimestamp();
                
                currentRecord.direction = call.getDirection();
                
                currentRecord.startTime = call.getCallLog().getTimestamp();
                // The end time is the moment this method runs, not a value read from the call log.
                currentRecord.endTime = System.currentTimeMillis();
                currentRecord.duration = call.getCallLog().getCallDuration();
                
                currentRecord.audioSentPackets = call.getCallLog().getCallRtpAudioSendPacket();
                currentRecord.audioRecvPackets = call.getCallLog().getCallRtpAudioRecvPacket();
                currentRecord.videoSentPackets = call.getCallLog().getCallRtpVideoSendPacket();
                currentRecord.videoRecvPackets = call.getCallLog().getCallRtpVideoRecvPacket();
                
                currentRecord.localNatType = call.getLocalNattype();
                currentRecord.remoteNatType = call.getRemoteNattype();
                
                CynonexVoipCallLog.CallRtpP2pStatus p2pStatus = call.getCallLog().getRtpP2pStatus();
                // True only for the NAT and NIC peer-to-peer statuses; any other status, including
                // null, is written as "no".
                currentRecord.usedP2p = (p2pStatus == CynonexVoipCallLog.CallRtpP2pStatus.RtpP2pNat
                        || p2pStatus == CynonexVoipCallLog.CallRtpP2pStatus.RtpP2pNic);
                
                currentRecord.localSipPort = String.valueOf(call.getLocalSipPort());
            }
        
            writeRecord();
            
            currentRecord = null;
        }
    }
    
    public void setConnectTime(long connectTime) {
        if (null != currentRecord) {
            currentRecord.connectTime = connectTime;
        }
    }
    
    /**
     * Opens a record itself when needed, so a recording can begin before any call-state event. A
     * later call overwrites the stored start time and file.
     */
    public void setRecordStart(long startTime, String fileName) {
        startRecord();
        
        if (null != currentRecord) {
            currentRecord.recordStart = startTime;
            currentRecord.startFile = fileName;
        }
    }
    
    /**
     * Only the first non-zero end is kept. For example, setRecordEnd(1000, "a") followed by
     * setRecordEnd(2000, "b") leaves 1000 and "a".
     */
    public void setRecordEnd(long endTime, String fileName) {
        if (null != currentRecord && currentRecord.recordEnd == 0) {
            currentRecord.recordEnd = endTime;
            currentRecord.endFile = fileName;
        }
    }
    
    public void setNote(String note) {
        if (null != currentRecord) {
            currentRecord.note = note;
        }
    }
    
    /**
     * Timestamp without spaces or colons, used inside the remote object key; it uses the device's
     * default time zone.
     */
    private String formatFileTime(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return dateFormat.format(new Date(millis));
    }
    
    /**
     * Readable form written next to each raw millisecond column.
     */
    private String formatTime(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(millis));
    }

    /**
     * Success, Declined and Missed statuses all count as "success". Other statuses use the error's
     * reason with its details in brackets, or the fallback text when there is no error info.
     */
    private void writeRecord() {
        // 写记录
        String errorInfo = "unknow error";
        if (currentRecord.status == CynonexVoipCallLog.CallStatus.Success
                || currentRecord.status == CynonexVoipCallLog.CallStatus.Declined
                || currentRecord.status == CynonexVoipCallLog.CallStatus.Missed) {
            errorInfo = "success";
        } else if (null != currentRecord.errorInfo) {
            errorInfo = currentRecord.errorInfo.getReason().toString() + "[" + 
                    currentRecord.errorInfo.getDetails() + "]";
        }
        
        // The order of additions is the CSV column layout, and no header line is written.
        // Reordering shifts every column for anyone reading existing files.
        List<String> cols = new Vector<String>();
        
        cols.add(currentRecord.account);
        cols.add(currentRecord.remoteUser);
        cols.add(currentRecord.callId);
        cols.add(errorInfo);
        // Incoming is written as "becall", any other non-null direction as "call", and null as an
        // empty column.
        cols.add(null == currentRecord.direction ? "" : currentRecord.direction == CallDirection.Incoming ? "becall" : "call");
        
        cols.add(String.valueOf(currentRecord.startTime));
        cols.add(formatTime(currentRecord.startTime));
        cols.add(String.valueOf(currentRecord.endTime));
        cols.add(formatTime(currentRecord.endTime));

        // A connect time of zero or less means the call never reached Connected, so both connect
        // columns are left empty.
        cols.add(currentRecord.connectTime <= 0 ? "" : String.valueOf(currentRecord.connectTime));
        cols.add(currentRecord.connectTime <= 0 ? "" : formatTime(currentRecord.connectTime));
        cols.add(String.valueOf(currentRecord.duration));
        
        cols.add(currentRecord.recordStart <= 0 ? "" : String.valueOf(currentRecord.recordStart));
        cols.add(currentRecord.recordStart <= 0 ? "" : formatTime(currentRecord.recordStart));
        
        cols.add(currentRecord.recordEnd <= 0 ? "" : String.valueOf(currentRecord.recordEnd));
        cols.add(currentRecord.recordEnd <= 0 ? "" : formatTime(currentRecord.recordEnd));
        
        cols.add(String.valueOf(currentRecord.videoSentPackets));
        cols.add(String.valueOf(currentRecord.audioSentPackets));
        cols.add(String.valueOf(currentRecord.videoRecvPackets));
        cols.add(String.valueOf(currentRecord.audioRecvPackets));
        
        cols.add(String.valueOf(currentRecord.localNatType));
        cols.add(String.valueOf(currentRecord.remoteNatType));
        
        cols.add(currentRecord.usedP2p ? "yes" : "no");
        
        cols.add(currentRecord.userField);
        
        cols.add(String.valueOf(currentRecord.localSipPort));
        
        cols.add(null == currentRecord.startFile ? "" : currentRecord.startFile);
        cols.add(null == currentRecord.note ? "" : currentRecord.note);
        cols.add(null == currentRecord.endFile ? "" : currentRecord.endFile);
        
        // Joins the columns with commas and ends the last one with CRLF; for example, columns a,
        // b, c become "a,b,c\r\n".
        String line = "";
        int colCount = cols.size();
        for (int i = 0; i < colCount; i++) {
            line += cols.get(i);
            if (i != colCount - 1) {
                line += ",";
            } else {
                line += "\r\n";
            }
        }
        
        // Append mode keeps earlier lines in the file. If opening or writing fails, the trace is
        // printed and the line is lost, because finishRecord() clears the record anyway.
        try {
            if (null == outputStream) {
                outputStream = new FileOutputStream(new File(LOCAL_LOG_DIR, CSV_FILE_NAME), true);
            }
            // getBytes() with no argument encodes in the platform default charset.
            outputStream.write(line.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The upload runs asynchronously. The stored context is what the completion handler and
     * notifier later use to show the result.
     */
    public void upload(Context context) {
        this.context = context;
        
        // The file is missing if nothing has been written since the last successful upload deleted
        // it; in that case a toast is shown and nothing is sent.
        File localFile = new File(LOCAL_LOG_DIR, CSV_FILE_NAME);
        if (!localFile.exists()) {
            ToastUtils.show(context, "日志文件不存在！");
            return;
        }
        
        // The fixed remote folder plus the current time to the second gives each upload its own
        // object name.
        String saveKey = REMOTE_LOG_DIR + "call-log-" + formatFileTime(System.currentTimeMillis()) + ".csv";
        
        // With an empty token, a failure toast is shown and no request is made.
        String uploadToken = AppConfig.getUploadToken();
        if (!TextUtils.isEmpty(uploadToken)) {  
            try {
                // The loading indicator is hidden by the handler when the upload completes, or
                // here if put() throws.
                LoaderUtils.showLoading(context, 0);
                
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(localFile, saveKey, uploadToken, uploadHandler, null);
            } catch (Exception e) {  
                LoaderUtils.hideLoading(0);
                
                e.printStackTrace();  
                ToastUtils.show(context, "上传失败！");
            }  
        } else {  
            ToastUtils.show(context, "上传失败！");
        }  
    }
}
