/*
 * Runs as a started service that turns a pushed event into a stored record and a broadcast.
 * onStartCommand takes the PushMessage that PushCenter put in the intent, dispatchMessage picks a
 * fetch by event type, and each fetch runs its request on a new thread with result and error
 * listeners attached. ResultThread saves a fetched bulletin, alarm, visitor or repair record to
 * the local database and posts the event type and record ID to ActionHandler. ActionHandler runs
 * on the Looper of onCreate's thread, sends the matching update broadcast and, for alarms, opens
 * the alarm screen.
 */
package com.cynonex.weiju.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.base.RepairRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.db.data.RepairRecordHelper;
import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.alarm.PageQueryAlarmRecordForwordRequest;
import com.cynonex.weiju.net.request.arrived.ArrivedRecordRequest;
import com.cynonex.weiju.net.request.bulletin.BulletinOptionRequest;
import com.cynonex.weiju.api.request.repair.RepairQueryRequest;
import com.cynonex.weiju.net.response.alarm.AlarmRecordInfo;
import com.cynonex.weiju.net.response.arrived.ArrivedRecordInfo;
import com.cynonex.weiju.net.response.bulletin.BulletinOptionInfo;
import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.AlarmingActivity;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.voip.CallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Service to handle push message.
 */
@SuppressWarnings("deprecation")
public class PushProcessService extends Service {

    private static final String LOG_TAG = "weiju_push_" + PushProcessService.class.getCanonicalName();
    /**
     * Built in onCreate on that thread's Looper; ResultThread posts to it from worker threads, so
     * broadcasts and the alarm screen start on the handler's thread.
     */
    private ActionHandler handler = null;
    /**
     * Holds only the most recently saved alarm; guarded by its own lock because saves run on
     * worker threads.
     */
    private List<AlarmRecord> alarmRecords;
    Context appContext = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        
        // A service's onCreate runs on the main thread, so the handler delivers to the main
        // Looper.
        Looper joinedLooper = Looper.myLooper();
        handler = new ActionHandler(joinedLooper);
        handler.removeMessages(0);
        
        appContext = WeijuApplication.getInstance().getApplicationContext();
        alarmRecords = new ArrayList<AlarmRecord>();
        
        // 初始化 UserSession
        AccountSettings.loadUserData(this);
        // A session is created only when both a stored account and a stored apartment exist and no
        // session is open yet, so an existing session is kept.
        Account account = AccountSettings.getAccount(this);
        AccountSettings.loadApartmentData(this);
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(this);
        if (apartmentInfo != null && account != null && UserSession.getInstance() == null) {
            UserSession.createSession(account, apartmentInfo);
        }
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the message extra, leaves the service started with no
        // fetch.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null
                    && extras.containsKey("com.cynonex.weiju.push.message")) {
                dispatchMessage((PushMessage)extras.getSerializable("com.cynonex.weiju.push.message"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据推送消息内容拉取数据.
     * 
     * @param aMessage 推送消息.
     */
    private void dispatchMessage(PushMessage aMessage) {
        // Types come from PushActions, and any other type is ignored. getCursorId() carries the
        // record ID from the push.
        switch (aMessage.getType()) {
            case PushActions.TYPE_BULLETIN:
                fetchBulletin(aMessage.getCursorId());
                break;
            case PushActions.TYPE_ALARM:
                fetchAlarm(aMessage.getCursorId());
                break;
            case PushActions.TYPE_ARRIVED:
                fetchArrived(aMessage.getCursorId());
                break;
            case PushActions.TYPE_REPAIR:
            	Logger2.debug(LOG_TAG, "报修推送");
                // Repair alone passes the push title on, to its result listener.
                fetchRepair(aMessage.getCursorId(), aMessage.getTitle());
                break;
            default:
                break;
        }
    } 

    /**
     * 拉取告示.
     * 
     * @param aCursorID 告示ID.
     */
    private void fetchBulletin(int aCursorID) {
         // Each fetch follows the same pattern: build the request for the record ID, attach a
         // result listener and an error listener, then run it on a new thread.
         BulletinOptionRequest request = new BulletinOptionRequest(aCursorID);
        request.setListener(new SyncResultHandler(this, request));
        request.setErrorListener(new BulletinDetailErrorHandler(this));
        saveInBackground(request);
    }

    /**
     * 拉取警情.
     * 
     * @param aCursorID 警情ID.
     */
    private void fetchAlarm(int aCursorID) {
        PageQueryAlarmRecordForwordRequest request = new PageQueryAlarmRecordForwordRequest(
                aCursorID);
        // The alarm request is built from the pushed ID and answered through a list result
        // handler.
        request.setListener(new ListResultHandler(
                this, request));
        request.setErrorListener(new AlarmRecordErrorHandler(this));
        saveInBackground(request);
    }

    /**
     * 拉取访客记录.
     * 
     * @param aCursorID 访客记录ID.
     */
    private void fetchArrived(int aCursorID) {
        ArrivedRecordRequest request = new ArrivedRecordRequest(aCursorID);
        // Visitor records use their own result handler and a failure handler for errors.
        request.setListener(new RecordResultHandler(this, request));
        request.setErrorListener(new BulletinDetailFailureHandler(this));
        saveInBackground(request);
    }
    
    private void fetchRepair(int aCursorID, String aExtra) {
        RepairQueryRequest request = new RepairQueryRequest(aCursorID);
        request.setListener(new MessageResultHandler(this, request, aExtra));
        request.setErrorListener(new BulletinDetailErrorLogger(this));
        saveInBackground(request);
    }

    /**
     * 新起一条线程执行请求.
     * 
     * @param aCallback 要执行的请求.
     */
    private void saveInBackground(AsyncCallback aCallback) {
        // Each request gets its own new thread, so several pushes fetch in parallel and their
        // saves can overlap.
        new Thread(new ServiceRequestRunnable(this, aCallback)).start();
    }

    /**
     * 保存告示数据.
     * 
     * @param aContentInfo 告示信息.
     */
    private void saveBulletinRecord(BulletinOptionInfo aContentInfo) {
        // Upserts by bulletin ID: a new bulletin starts unread, not voted and in state 1, while an
        // existing one has its content overwritten and keeps its read and vote flags except where
        // they are reset below.
        BulletinHelper helper = BulletinHelper.getInstance(this);
        Bulletin bulletin = helper.findById(aContentInfo.getId());
        if (bulletin == null) {
            bulletin = new Bulletin();
            bulletin.setId(aContentInfo.getId());
            bulletin.setTitle(aContentInfo.getTitle());
            bulletin.setPublishTime(aContentInfo.getPublishTime());
            bulletin.setContent(aContentInfo.getContent());
            bulletin.setPublisher(aContentInfo.getPublisher());
            bulletin.setVoteType(aContentInfo.getVoteType());
            // A missing attachment is stored as an empty URL, and a missing vote as an empty topic
            // with limit 0, so these fields never hold null from here.
            if (aContentInfo.getAttachment() != null) {
                bulletin.setAttachmentUrl(aContentInfo.getAttachment().getUrl());
            } else {
                bulletin.setAttachmentUrl("");
            }

            if (aContentInfo.getVote() != null) {
                bulletin.setVoteTopic(aContentInfo.getVote().getTopic());
                bulletin.setVoteLimit(aContentInfo.getVote().getLimit());
            } else {
                bulletin.setVoteTopic("");
                bulletin.setVoteLimit(0);
            }
            bulletin.setRead(false);
            bulletin.setVoted(false);
            bulletin.setState(1);
        } else {
            bulletin.setTitle(aContentInfo.getTitle());
            bulletin.setPublishTime(aContentInfo.getPublishTime());
            bulletin.setContent(aContentInfo.getContent());
            bulletin.setPublisher(aContentInfo.getPublisher());
            bulletin.setVoteType(aContentInfo.getVoteType());
            if (aContentInfo.getAttachment() != null) {
                bulletin.setAttachmentUrl(aContentInfo.getAttachment().getUrl());
            } else {
                bulletin.setAttachmentUrl("");
            }

            if (aContentInfo.getVote() != null) {
                bulletin.setVoteTopic(aContentInfo.getVote().getTopic());
                bulletin.setVoteLimit(aContentInfo.getVote().getLimit());
            } else {
                bulletin.setVoteTopic("");
                bulletin.setVoteLimit(0);
            }

            if (bulletin.isDeleted()) {
                // 已经删除的恢复正常，标记未读和未参与投票
                bulletin.setState(1);
                bulletin.setRead(false);
                bulletin.setVoted(false);
            }

            // A bulletin whose vote type has become 0 loses its voted flag even when it was not
            // deleted.
            if (bulletin.getVoteType() == 0) {
                // 已经非投票，则将已参与投票标记为false
                bulletin.setVoted(false);
            }
        }
        helper.save(bulletin);
    }

    /**
     * 保存访客记录.
     * 
     * @param aRecord 记录内容.
     */
    private void saveArrivedRecord(ArrivedRecordInfo aRecord) {
        ArrivedRecordHelper helper = ArrivedRecordHelper.getInstance(this);
        ArrivedRecord record = helper.findById(aRecord.getId());
        // The title comes from the owner's name through DialogUtils.formatTitle; with no owner, or
        // a null result, an empty title is stored.
        String title = "";
        if (aRecord.getOwner() != null) {
            title = DialogUtils.formatTitle(aRecord.getOwner().getName());
        }

        // A new visitor record starts unread with sync state 9; an update keeps the read flag
        // unless the record was deleted, in which case it is restored to state 9 and unread.
        if (record == null) {
            record = new ArrivedRecord();
            record.setId(aRecord.getId());
            record.setTime(aRecord.getTime());
            record.setAttachmentUrl(aRecord.getPicture());
            record.setDoorName(aRecord.getDoorName());
            record.setVisitor(aRecord.getVisitor());
            record.setRoom(aRecord.getRoom());

            // Without a device the source name is stored as an empty string.
            if (aRecord.getDevice() != null) {
                record.setSourceName(aRecord.getDevice().getName());
            } else {
                record.setSourceName("");
            }

            record.setTitle(title == null ? "" : title);
            record.setRead(false);
            record.setSyncState(9);
        } else {
            record.setTime(aRecord.getTime());
            record.setAttachmentUrl(aRecord.getPicture());
            record.setDoorName(aRecord.getDoorName());
            record.setVisitor(aRecord.getVisitor());
            record.setRoom(aRecord.getRoom());

            if (aRecord.getDevice() != null) {
                record.setSourceName(aRecord.getDevice().getName());
            } else {
                record.setSourceName("");
            }

            record.setTitle(title == null ? "" : title);

            // 已删除从服务器拉下来时需恢复
            if (record.isDeleted()) {
                record.setSyncState(9);
                record.setRead(false);
            }
        }

        helper.save(record);
        // Runs after the save for both new and updated records, with the picture URL.
        PageTracker.getInstance().track(aRecord.getPicture());
    }

    /**
     * 保存警情.
     * 
     * @param aRecord 警情信息.
     */
    private void saveAlarmRecord(AlarmRecordInfo aRecord) {
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(this);
        // Whether new or updated, an alarm is saved unread and in state 9, so a repeated push
        // marks it unread again.
        AlarmRecord record = helper.findById(aRecord.getId());
        if (record == null) {
            record = new AlarmRecord();
            // The response ID is widened to long for the record.
            record.setId((long) aRecord.getId());
            record.setAddress(aRecord.getAddress());
            record.setDescription(aRecord.getDescription());
            record.setSensorId(aRecord.getType());
            record.setTime(aRecord.getTime());
            record.setZoneId(aRecord.getZone());
            record.setDeviceName(aRecord.getDevice());
            record.setLevel(aRecord.getLevel());
            record.setRead(false);
            record.setState(9);
        } else {
            record.setAddress(aRecord.getAddress());
            record.setDescription(aRecord.getDescription());
            record.setSensorId(aRecord.getType());
            record.setTime(aRecord.getTime());
            record.setZoneId(aRecord.getZone());
            record.setDeviceName(aRecord.getDevice());
            record.setLevel(aRecord.getLevel());
            record.setState(9);
            record.setRead(false);
        }

        helper.save(record);
        // The most recently saved alarm, new or updated, is also kept in this in-memory list.
        synchronized (alarmRecords) {
            alarmRecords.clear();
            alarmRecords.add(record);
        }
    }

    /**
     * 保存报修数据
     * 
     * @param aRecord 报修信息.
     */
    private void saveRepairRecord(RepairResult aRecord) {
        RepairRecordHelper helper = RepairRecordHelper.getInstance(this);
        RepairRecord record = helper.findById(aRecord.getId());

        // Only the repair ID depends on whether the record is new; every field below is
        // overwritten in both cases.
        if (record == null) {
        	Logger2.debug(LOG_TAG, "新的报修记录");
            record = new RepairRecord();
            record.setRepairId(aRecord.getId());
        } else {
        	Logger2.debug(LOG_TAG, "更新报修记录");
        }

        record.setState(9);
        record.setDetail(aRecord.getDetail());
        record.setTag(aRecord.getTag());
        record.setPhone(aRecord.getPhone());
        record.setStatus(aRecord.getStatus());
        record.setDate(aRecord.getDate());
        record.setTitle(aRecord.getTitle());
        record.setDetailId(aRecord.getDetailId());
        record.setSubDepartmentId(aRecord.getSubDepartmentId());
        record.setCompanyId(aRecord.getCompanyId());
        record.setSubDepartmentName(aRecord.getSubDepartmentName());

        record.setMinTime(aRecord.getMinTime());
        record.setMaxTime(aRecord.getMaxTime());
        record.setEfficiencyTime(aRecord.getEfficiencyTime());
        record.setEvaluationId(aRecord.getEvaluationId());

        record.setCommentId(aRecord.getCommentId());

        // Comments are positional: index 0 is the content, 1 the commenter, 2 the time and 3 the
        // commenter URL, and later entries are ignored; a list of two sets only content and
        // commenter, leaving the other two fields as they were.
        if (aRecord.getComments() != null) {
            if (!aRecord.getComments().isEmpty()) {
                for (int i = 0, len = aRecord.getComments().size(); i < len; i++) {
                    if (i == 0) {
                        record.setCommentContent(aRecord.getComments().get(i));
                    } else if (i == 1) {
                        record.setCommenter(aRecord.getComments().get(i));
                    } else if (i == 2) {
                        record.setCommentTime(aRecord.getComments().get(i));
                    } else if (i == 3) {
                        record.setCommenterUrl(aRecord.getComments().get(i));
                    }
                }
            }
        }

        // Attachments follow the same positional rule: 0 image URL, 1 thumbnail URL, 2 audio name,
        // 3 video name.
        if (aRecord.getAttachments() != null) {
            if (!aRecord.getAttachments().isEmpty()) {
                for (int i = 0, len = aRecord.getAttachments().size(); i < len; i++) {
                    if (i == 0) {
                        record.setImageUrl(aRecord.getAttachments().get(i));
                    } else if (i == 1) {
                        record.setThumbnailUrl(aRecord.getAttachments().get(i));
                    } else if (i == 2) {
                        record.setAudioName(aRecord.getAttachments().get(i));
                    } else if (i == 3) {
                        record.setVideoName(aRecord.getAttachments().get(i));
                    }
                }
            }
        }
        helper.save(record);
    }

    
    /**
     * 更新数据，发送广播.
     * 
     * @param <T> 要保存的数据类型.
     */
    class ResultThread<T> extends Thread {
        /**
         * The fetched response to save; its exact class picks the save method below.
         */
        private T target = null;
        
        public ResultThread(T aTarget) {
            target = aTarget;
        }
        
        @Override
        public void run() {
            int oid = 0;
            int eventType = 0;
            
            Logger2.debug(LOG_TAG, "SaveToDBThread id:--------+>" + this.getId());
            
                // Matching uses getClass().equals, so a subclass of these response types matches
                // no branch and nothing is saved or posted.
                if (target.getClass().equals(BulletinOptionInfo.class)) {
                    oid = ((BulletinOptionInfo) target).getId();
                    saveBulletinRecord((BulletinOptionInfo) target);
                    eventType = PushActions.TYPE_BULLETIN;
                    
                } else if (target.getClass().equals(AlarmRecordInfo.class)) {
                    oid = ((AlarmRecordInfo) target).getId();
                    saveAlarmRecord((AlarmRecordInfo) target);
                    eventType = PushActions.TYPE_ALARM;
                    
                } else if (target.getClass().equals(ArrivedRecordInfo.class)) {
                    oid = ((ArrivedRecordInfo) target).getId();
                    saveArrivedRecord((ArrivedRecordInfo) target);
                    eventType = PushActions.TYPE_ARRIVED;
                    
                } else if (target.getClass().equals(RepairResult.class)) {
                    // The repair ID goes through Long.valueOf and intValue to fit the int message
                    // argument; a value past the int range wraps, e.g. 4294967297 becomes 1.
                    oid = Long.valueOf(((RepairResult) target).getId()).intValue();
                    saveRepairRecord((RepairResult) target);
                    eventType = PushActions.TYPE_REPAIR;
                    
                }
            
            // eventType stays 0 when no class matched, and then nothing is posted.
            if (eventType != 0) {
                // what carries the event type and arg1 the record ID; ActionHandler reads both on
                // its own thread.
                Message message = handler.obtainMessage(eventType, oid, 0, null);
                handler.sendMessage(message);
            }
        }
    }
    
    /**
     * Show a new alarm screen to user. 
     * 
     * @param eid 警情ID.
     */
    private void showAlarmScreen(long eid) {
        
        // Any ongoing call is hung up and the device woken before the alarm screen starts.
        CallManager.getInstance().hangUp();
        
        ActivityHelper.wakeUp(this);
        
        Intent intent = new Intent(getApplicationContext(), AlarmingActivity.class);
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The int ID from the message arrives here widened to long.
        intent.putExtra("extra.alarm.id", eid);

        startActivity(intent);
    }
    
    /**
     * Turns ResultThread messages into update broadcasts on the Looper it was built with.
     */
    class ActionHandler extends Handler {
        
        public ActionHandler() {
            super();
        }
        
        public ActionHandler(Looper looper) {
            super(looper);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger2.debug(LOG_TAG, "CurrentThread id:----------+>"
                    + Thread.currentThread().getId());
            Logger2.debug(LOG_TAG, "event_type = " + msg.what);
            Logger2.debug(LOG_TAG, "cursor_id = " + msg.arg1);
            
            Intent intent = new Intent();
            String action = "";
            // Alarms also open the alarm screen with the ID from arg1; repairs return here, so
            // they are saved but never broadcast.
            switch (msg.what) {
                case PushActions.TYPE_BULLETIN:
                    action = PushActions.ACTION_UPDATE_BULLETIN;
                    break;
                case PushActions.TYPE_ALARM:
                    action = PushActions.ACTION_UPDATE_ALARM;
                    
                    showAlarmScreen(msg.arg1);
                    break;
                case PushActions.TYPE_ARRIVED:
                    action = PushActions.ACTION_UPDATE_ARRIVED;
                    break;
                case PushActions.TYPE_CALL:
                    action = PushActions.ACTION_UPDATE_CALL;
                    break;
                case PushActions.TYPE_MESSAGE:
                    action = PushActions.ACTION_UPDATE_MESSAGE;
                    break;
                case PushActions.TYPE_REPAIR:
                    return;
                default:
                    break;
            }
            intent.setAction(action);
            // Receivers get the record ID under this extra key along with the type's action.
            intent.putExtra("com.cynonex.weiju.push.cursorid", msg.arg1);
            
            // Sent through the application context captured in onCreate.
            appContext.sendBroadcast(intent);
            
            Logger2.info(LOG_TAG, "sendBroadcast with action : " + action);
        }
    }

    public class LocalBinder extends Binder {
        PushProcessService getService() {
            return PushProcessService.this;
        }
    }
}
