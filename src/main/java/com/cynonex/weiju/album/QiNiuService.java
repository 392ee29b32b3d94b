/*
 * A started service that queues photo album uploads and hands them to a single-thread executor.
 * Each start intent carries a command. Adding photos stores a new record and queues its id, adding
 * or updating a task queues an existing id, and clearing cancels the submitted tasks. A queued id
 * is the record id, an underscore, and the album type. Each add and each finished task posts a
 * handler message that pops the head id and starts the matching task. Progress and completion go
 * out as broadcasts.
 */
package com.cynonex.weiju.album;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.weiju.api.response.account.AccountProfile;
import com.cynonex.weiju.net.response.photo.MediaInfo;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.db.data.PhotoFamilyRecordHelper;
import com.cynonex.weiju.db.data.PhotoSquareRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class QiNiuService extends Service implements ProgressListener {

    public static String ACTION_ALBUM_UPDATE_PROGRESS = "Weiju.ALBUM.ACTION_ALBUM_UPDATE_PROGRESS";
    public static String ACTION_ALBUM_UPDATE_COMPLETE = "Weiju.ALBUM.ACTION_ALBUM_UPDATE_COMPLETE";

    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * With one worker thread, submitted tasks run one after another in submission order. The field
     * is static, so the executor outlives a single service instance.
     */
    private static final Executor executor = Executors.newFixedThreadPool(1, threadFactory);

    public static final int CMD_ADD_PHOTOS = 1;
    public static final int CMD_ADD_TASK = 2;
    public static final int CMD_UPDATE_TASK = 3;
    public static final int CMD_CLEAR = 4;

    public static final int TYPE_FAMILY = 1;
    public static final int TYPE_SQUARE = 2;

    public static final String TAG = QiNiuService.class.getCanonicalName();

    private ServiceHandler handler;
    private List<String> pendingTaskIds;
    private PhotoUploadTask currentTask;
    /**
     * Holds the tasks handed to the executor and not yet finished, keyed by task id, so that a
     * clear can cancel them. Every access synchronizes on the map itself.
     */
    private final Map<String, PhotoUploadTask> submittedTasks = new HashMap<String, PhotoUploadTask>();
    
    /**
     * STATE_IDLE is the handler's message code meaning "start the next queued id".
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service; binding to it is not
        // supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pendingTaskIds = new ArrayList<String>();
        // Handler() binds to the looper of the thread running onCreate, so handleMessage runs on
        // that thread.
        handler = new ServiceHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extras carries no command, so nothing is queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // An intent without a command is treated as adding photos.
        int cmd = bundle.getInt("com.cynonex.weiju.cmd", CMD_ADD_PHOTOS);
        if (cmd == CMD_CLEAR) {
            // Ids not yet started are simply dropped; tasks already handed to the executor are
            // cancelled through submittedTasks below.
            pendingTaskIds.clear();

            // Every submitted task is asked to cancel. Their listener callbacks can still arrive
            // afterwards.
            synchronized (submittedTasks) {
                for (PhotoUploadTask task : submittedTasks.values()) {
                    task.cancel();
                }
                submittedTasks.clear();
            }
        } else if (cmd == CMD_ADD_PHOTOS) {
            ArrayList<String> urls = bundle.getStringArrayList("com.cynonex.weiju.urls");
            int type = bundle.getInt("com.cynonex.weijukey.add.photo", TYPE_FAMILY);
            String description = bundle.getString("com.cynonex.weiju.description", "");
            String place = bundle.getString("com.cynonex.weiju.place", "");

            if (type == TYPE_FAMILY) {
                // Family records use album type 1, which gives the "_1" suffix that startTask maps
                // to PhotoFamilyTask.
                enqueueUpload(urls, description, place, 1);
            } else if (type == TYPE_SQUARE) {
                // 广场相册的记录类型为0，任务ID以"_0"结尾
                enqueueUpload(urls, description, place, 0);
            }
        } else if (cmd == CMD_ADD_TASK) {
            String taskId = bundle.getString("com.cynonex.weiju.task_id", "");

            // The id is queued as given. The handler drops an empty id, and startTask starts
            // nothing for an id not ending in "_0" or "_1".
            pendingTaskIds.add(taskId);
            notifyTasksChanged();
        } else if (cmd == CMD_UPDATE_TASK) {
            String taskId = bundle.getString("com.cynonex.weiju.task_id", "");
            int type = bundle.getInt("com.cynonex.weijukey.add.photo", TYPE_FAMILY);

            // 重置相应条目的状态，再重新加入上传队列
            if (type == TYPE_FAMILY) {
                PhotoFamilyRecordHelper dbHelper = PhotoFamilyRecordHelper.getInstance(this);
                // For task id "12_1" the substring before the underscore is "12", so row 12 is
                // reset.
                PhotoFamily record = dbHelper.findById(Long.valueOf(taskId.substring(0, taskId.indexOf("_"))));
                // Status 4 is the value enqueueUpload gives a new record, so the retried row looks
                // freshly queued.
                record.setStatus(Integer.valueOf(4));

                dbHelper.update(record);
            } else if (type == TYPE_SQUARE) {
                PhotoSquareRecordHelper dbHelper = PhotoSquareRecordHelper.getInstance(this);
                PhotoSquare record = dbHelper.findById(Long.valueOf(taskId.substring(0, taskId.indexOf("_"))));
                record.setStatus(Integer.valueOf(4));

                dbHelper.update(record);
            }

            pendingTaskIds.add(taskId);
            notifyTasksChanged();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds one record holding all given paths, inserts it, reads it back by creation time to
     * learn its generated id, queues "id_albumType", then posts a start message.
     */
    private void enqueueUpload(ArrayList<String> urls, String description, String place, int type) {
        List<MediaInfo> medias = new ArrayList<MediaInfo>();

        for (String url : urls) {
            MediaInfo info = new MediaInfo();
            info.setType("photo");
            info.setPath(url);
            // The thumbnail is left empty at queue time.
            info.setThumbUrl("");

            medias.add(info);
        }

        PhotoRecord record;
        if (TYPE_FAMILY == type) {
            record = new PhotoFamily();
        } else {
            record = new PhotoSquare();
        }

        record.setId(null);
        record.setRemoteId(-1L);

        record.setRemark("");
        record.setStatus(Integer.valueOf(4));
        record.setAlbumType(type);
        // The privacy the album post is sent with: the family album's are private, the square's public.
        record.setType(TYPE_FAMILY == type ? 1 : 0);
        record.setDescription(description);
        record.setPlace(place);
        record.setResourceCount(medias.size());
        record.setMediaList(medias);
        record.setUploadedCount(0);
        record.setFailed(false);

        // The time is kept in whole seconds, and the same value is the key used below to fetch the
        // inserted row.
        long time = System.currentTimeMillis() / 1000;
        record.setTime(time);

        // The uploader profile and account key are copied from the stored account at queue time.
        Account account = AccountSettings.getAccount(this);
        AccountProfile profile = new AccountProfile();
        profile.setAccountKey(account.getAccountKey());
        profile.setNickname(account.getNickname());
        profile.setAvatar(account.getPortrait());
        record.setUploader(profile);
        record.setAccountKey(account.getAccountKey());

        if (TYPE_FAMILY == type) {
            PhotoFamilyRecordHelper dbHelper = PhotoFamilyRecordHelper.getInstance(this);
            dbHelper.insert((PhotoFamily) record);

            // The id is taken from the fetched row, not from the record object inserted above.
            PhotoFamily newPhoto = dbHelper.getByCreateTime(time);
            // If no row matches the time, the record stays stored but nothing is queued; the start
            // message is still sent and finds nothing new to run.
            if (newPhoto != null) {
                // For example, id 12 with album type 1 is queued as "12_1".
                pendingTaskIds.add(newPhoto.getId() + "_" + newPhoto.getAlbumType());
            }
        } else {
            PhotoSquareRecordHelper dbHelper = PhotoSquareRecordHelper.getInstance(this);
            dbHelper.insert((PhotoSquare) record);

            PhotoSquare newPhoto = dbHelper.getByCreateTime(time);
            if (newPhoto != null) {
                pendingTaskIds.add(newPhoto.getId() + "_" + newPhoto.getAlbumType());
            }
        }

        notifyTasksChanged();
    }

    private void notifyTasksChanged() {
        // The message carries the queue list itself, so the handler removes the head from the same
        // list this service adds to.
        Message msg = handler.obtainMessage();
        msg.what = STATE_IDLE;
        msg.obj = pendingTaskIds;
        handler.sendMessage(msg);
    }

    /**
     * The id's suffix picks the task class: "_1" gives a family task and "_0" a square task. Any
     * other id leaves currentTask null and starts nothing.
     */
    private synchronized void startTask(String id) {
        Logger2.info(TAG, "taskID " + id);
        if (id.endsWith("_1")) {
            currentTask = new PhotoFamilyTask(this, id, this);
        } else if (id.endsWith("_0")) {
            currentTask = new PhotoSquareTask(this, id, this);
        } else {
            currentTask = null;
        }

        if (currentTask != null) {
            synchronized (submittedTasks) {
                // The task is registered before execute, so a clear that arrives just after
                // submission can still cancel it.
                submittedTasks.put(id, currentTask);
            }
            executor.execute(currentTask);
        }
    }

    @Override
    public void onFinished(String taskId, boolean hasFailed, ServiceException error) {
        synchronized (submittedTasks) {
            submittedTasks.remove(taskId);
        }
        Intent intent = new Intent();
        intent.putExtra("com.cynonex.weiju.task_id", taskId);
        intent.putExtra("com.cynonex.weiju.failed", hasFailed);
        // error is read without a null check, so callers must pass an error object even when
        // hasFailed is false.
        intent.putExtra("com.cynonex.weiju.result.code", error.getCode());
        intent.setAction(ACTION_ALBUM_UPDATE_COMPLETE);
        sendBroadcast(intent);

        notifyTasksChanged();
    }

    @Override
    public void onProgress(long id, String taskId, int index, int count, int progress) {
        Intent intent = new Intent();
        intent.putExtra("com.cynonex.weiju.id", id);
        intent.putExtra("com.cynonex.weiju.task_id", taskId);
        intent.putExtra("com.cynonex.weiju.index", index);
        intent.putExtra("com.cynonex.weiju.count", count);
        intent.putExtra("com.cynonex.weiju.progress", progress);
        intent.setAction(ACTION_ALBUM_UPDATE_PROGRESS);
        sendBroadcast(intent);
    }

    /**
     * Each STATE_IDLE message starts at most one queued id.
     */
    private static class ServiceHandler extends Handler {
        QiNiuService service;

        public ServiceHandler(QiNiuService service) {
            this.service = service;
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == STATE_IDLE) {
                List<String> list = (List<String>) msg.obj;
                if (list != null && list.size() > 0) {
                    String id = null;
                    // Size is checked again under the list lock before the head is taken.
                    synchronized(list) {
                        if (list.size() > 0) {
                            id = list.get(0);
                            // remove(Object) drops the first equal string, which is the head just
                            // read.
                            list.remove(id);
                        }
                    }

                    // Empty ids, such as an add-task command sent without an id, are discarded
                    // without starting a task.
                    if (!TextUtils.isEmpty(id)) {
                        service.startTask(id);
                    }
                }
            }
        }
    }
}
