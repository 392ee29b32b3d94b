/*
 * Registers the device with the push server and turns incoming push messages into app actions. The
 * singleton is set up through initialize or register: these start JPush and post a token task on
 * the handler, which retries until a registration ID exists and then reports it; when the server
 * settings are unchanged they only restart reporting. handlePush parses each JSON message and
 * drops duplicates and messages for another account. It then sends door calls to CallManager and
 * alarms to PushProcessService; other events become a notification when the app is in the
 * background, or a service fetch when it is in the foreground.
 */
package com.cynonex.weiju.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.cynonex.push.service.PushServiceClient;
import com.cynonex.weiju.AppFlags;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.net.response.config.PushConfigInfo;
import com.cynonex.weiju.net.response.config.PushServerInfo;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.activity.WelcomActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinListFragment;
import com.cynonex.weiju.ui.life.repair.RepairDetailFragment;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.cynonex.weiju.ui.security.call.CallRecordFragment;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.voip.CallManager;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送中心.
 */
public class PushCenter {

    final String LOG_TAG = "weiju_push_" + PushCenter.class.getSimpleName();
    
    public static final String MI_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    
    /** 极光推送. */
    public static final int PLATFORM_JPUSH = 1;
    public static final int PLATFORM_OTHER_A = 2;
    public static final int PLATFORM_OTHER_B = 2;
    /** 华为推送. */
    public static final int PLATFORM_HUAWEI = 3;
    /** 小米推送. */
    public static final int PLATFORM_XIAOMI = 4;
    
    public static final String PUSH_HOST = "push.service.example";
    public static final int PUSH_PORT = 19966;
    
    /**
     * Created lazily by getInstance; the platform flags and server fields below live on this
     * single instance.
     */
    private static PushCenter instance = null;
    
    Context appContext;
    
    /**
     * Each of these flags makes its setup step in initialize run at most once per process, even
     * when initialize is called again with different server settings.
     */
    private boolean jpushInitialized = false;
    private boolean tokenReported = false;
    private boolean miPushRegistered = false;
    private boolean huaweiTokenRequested = false;
    
    /**
     * Last server applied by initialize; null until the first call, so the first call can never
     * take the unchanged-settings shortcut.
     */
    private String serverHost = null;
    private int serverPort;
    private int serverType;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so that thread needs a Looper; TokenRegistrationTask runs on it.
     */
    private Handler handler = new Handler();
    
    /** Token 注册任务. */
    private TokenRegistrationTask tokenTask = null; 
    
    private int platformType = 1;
    
    /**
     * For each event type, the most recent notification IDs that isDuplicate has seen, at most 64
     * per type; created on first use.
     */
    private SparseArray<List<String>> recentMessages;
    
    /**
     * @return PushCenter singleton object.
     */
    public static PushCenter getInstance() {
        if (instance == null) {
            instance = new PushCenter();
        }
        return instance;
    }
    
    /**
     * Initialize PushCenter with a given push configuration.
     * @param aContext
     * @param aPushConfig
     */
    public void initialize(Context aContext, PushConfigInfo aPushConfig) {
        
        appContext = aContext.getApplicationContext();
        
        // Built-in defaults used when no config is given: PUSH_HOST, PUSH_PORT and server type 2.
        String host = PUSH_HOST;
        int port = PUSH_PORT;
        int type = 2;
        
        if (aPushConfig != null) {
            host = aPushConfig.getServer().getHost();
            port = aPushConfig.getServer().getPort();
            type = aPushConfig.getServer().getType();
        }
        
        // If server info are unchanged, only restart reporting and return.
        if (host.equals(serverHost) && port == serverPort && type == serverType) {
            startReporting();
            return;
        }
        
        // Stored before any setup step because TokenRegistrationTask reads these fields when it
        // registers, so it reports to the newly chosen server.
        serverHost = host;
        serverPort = port;
        serverType = type;
        
        // 1. Initialize JPush.
        if (!jpushInitialized && getPlatform() != PLATFORM_HUAWEI && getPlatform() != PLATFORM_XIAOMI) {
            // JPush is started only once, and only when the platform is neither Huawei nor Xiaomi;
            // its debug logging follows the app flag.
            JPushInterface.setDebugMode(AppFlags.isEnabled());
            JPushInterface.init(appContext);
            jpushInitialized = true;
        }
        
        // 2. Schedule token registration task.
        if (tokenTask == null) {
            // At most one token task is pending; the task clears tokenTask after it reports, so a
            // later initialize with a new server can post another.
            tokenTask = new TokenRegistrationTask();
            handler.post(tokenTask);
        }
        
        // 3. 设置小米 push 相关参数
        if (!miPushRegistered && getPlatform() == PLATFORM_XIAOMI) {
            // Xiaomi registration uses the app ID and key above, and the SDK's log output goes to
            // a PushLogger bound to this center.
            MiPushClient.registerPush(appContext, MI_APP_ID, MI_APP_KEY);
            PushLogger logger = new PushLogger(this);
            Logger.setLogger(appContext, logger);
            
            miPushRegistered = true;
        }
        
        // 4. 设置华为 push
        if (!huaweiTokenRequested && getPlatform() == PLATFORM_HUAWEI) {
            PushManager.requestToken(appContext);
            huaweiTokenRequested = true;
        }
    }
    
    /**
     * Initializes PushCenter with the push server the server named at login (null: the defaults).
     */
    public void register(Context aContext, PushServerInfo aServer) {
        initialize(aContext, aServer == null ? null : new PushConfigInfo(aServer));
    }

    /**
     * Start info reporting in a background thread.
     */
    private void startReporting() {
        // Each call starts a new thread, so every initialize with unchanged settings runs
        // RegistrationReporter again.
        new Thread(new RegistrationReporter(this)).start();
    }
    
    /**
     * 显示推送通知.
     * 
     * @param context
     * @param pm 推送消息.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, PushMessage pm) {
        
        if (pm == null) {
            return;
        }        
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Alarm and unlisted types keep this generic text; alarm, message and unlisted types also
        // leave action null, so the opened screen gets no fragment tag.
        int messageResId = R.string.push_new_notification;
        
        String action = null;
        switch (pm.getType()) {
            case PushActions.TYPE_BULLETIN:
                messageResId = R.string.push_new_bulletin;
                action = BulletinListFragment.TAG;
                break;
            case PushActions.TYPE_ALARM:
                break;
            case PushActions.TYPE_ARRIVED:
                messageResId = R.string.push_new_arrived;
                action = ArrivedRecordFragment.TAG;
                break;
            case PushActions.TYPE_CALL:
                messageResId = R.string.push_new_missedcall;
                action = CallRecordFragment.TAG;
                break;
            case PushActions.TYPE_MESSAGE:
                messageResId = R.string.push_new_message;
                break;
            case PushActions.TYPE_REPAIR:
                messageResId = R.string.push_repair;
                action = RepairDetailFragment.TAG;
                break;
        }
        
        // The application name which appears at ticker bar.
        String appName = context.getResources().getString(R.string.app_name);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // Built with appContext rather than the context argument; from handlePush both are the
        // application context.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        
        // The push title becomes the body text, falling back to the app name when the title is
        // null or empty.
        builder.setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_push_small)
                .setContentTitle(context.getResources().getString(messageResId))
                .setContentText(TextUtils.isEmpty(pm.getTitle()) ? appName : pm.getTitle())
                .setTicker(appName).setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND);
        
        Notification noti = builder.build();
        
        // Auto-cancel removes the notification once the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        
        Intent intent = new Intent(context, WelcomActivity.class);
        // WelcomActivity receives the notification flag and the fragment tag chosen above, which
        // may be null.
        intent.putExtra("com.cynonex.weiju.notification", true);
        intent.putExtra("com.cynonex.weiju.fragment", action);
        
        // 传入要查看的报修记录ID
        if (PushActions.TYPE_REPAIR == pm.getType()) {
        	Logger2.debug(LOG_TAG, "eid:" + pm.getCursorId());
        	intent.putExtra("com.cynonex.weiju.repair.record.id", pm.getCursorId());
        	
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent whose extras are replaced by the newest push, so tapping an older
        // notification opens with the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        noti.contentIntent = contentIntent;
        // The ID is the type plus 200, so each type has one notification slot and a new push
        // replaces the previous one of that type: a bulletin uses 201, a repair 209.
        nm.notify(pm.getType() + 200, noti);
        
    }
    
    /**
     * 交给 PushProcessService 拉取数据.
     * 
     * @param context
     * @param pm
     * @return 是否已启动服务.
     */
    private boolean dispatchToService(Context context, PushMessage pm) {
        if (pm == null) {
            return false;
        }
        // PushProcessService reads the message back from this extra with getSerializable and
        // fetches the full record for it.
        Intent intent = new Intent(context, PushProcessService.class);
        intent.putExtra("com.cynonex.weiju.push.message", pm);
        context.startService(intent);
        return true;
    }
    
    /**
     * 检测推送平台.
     * @return 推送平台.
     */
    private int getPlatform() {
        // Returns PLATFORM_JPUSH; every platform check in this class compares against this value.
        return PLATFORM_JPUSH;
    }
    
    /**
     * 检查是否重复消息.
     * 
     * @param eventType
     * @param eid
     * @return 是否重复.
     */
    private boolean isDuplicate(int eventType, String eid) {
        
        // An empty ID is neither recorded nor ever reported as a duplicate.
        if (TextUtils.isEmpty(eid)) {
            return false;
        }
        
        // The first call creates the map, records the ID and reports it as not seen.
        if (recentMessages == null) {
            recentMessages = new SparseArray<List<String>>();
            List<String> list = new ArrayList<String>();
            list.add(eid);
            
            recentMessages.put(eventType, list);
            return false;
        } else {
            
            List<String> list = recentMessages.get(eventType);
            
            if (list != null) {
                for (String value : list) {
                    if (eid.equals(value)) {
                        return true;
                    }
                }
                
                // Keeps a window of 64 IDs per type: at 64 the oldest is dropped before the new
                // one is added, so an ID that has left the window passes again.
                if (list.size() >= 64) {
                    list.remove(0);
                }
                list.add(eid);
            } else {
                List<String> newList = new ArrayList<String>();
                newList.add(eid);
                
                recentMessages.put(eventType, newList);
            }
            
        }
        
        return false;
    }

    /**
     * 推送消息处理入口.
     * 
     * @param aPlatform 推送平台.
     * 
     * @param aMessage 推送消息.
     */
    public void handlePush(int aPlatform, String aMessage) {
        
        // Huawei and Xiaomi messages are handled only when that is the active platform; JPush and
        // any other platform code pass straight through.
        if (aPlatform == PushCenter.PLATFORM_HUAWEI || aPlatform == PushCenter.PLATFORM_XIAOMI) {
            if (getPlatform() != aPlatform) {
                return;
            }
        }
        
        Logger2.debug(LOG_TAG, "推送信息:" + aMessage);
        
        try {
            JSONObject pushMessage = new JSONObject(aMessage);
            
            // evtt, ak, eid and tle are required; a missing one throws JSONException and ends
            // handling in the catch below, while t and url are optional.
            int type = pushMessage.getInt(PushActions.KEY_EVENT_TYPE);
            String accountKey = pushMessage.getString(PushActions.KEY_ACCOUNT);
            int cursorId = pushMessage.getInt(PushActions.KEY_CURSOR_ID);
            
            // 时间戳
            long timestamp = -1;
            // Without a t key the timestamp stays -1.
            if (pushMessage.has(PushActions.KEY_TIMESTAMP)) {
                timestamp = pushMessage.getLong(PushActions.KEY_TIMESTAMP);
            }
            
            String title = pushMessage.getString(PushActions.KEY_TITLE).toString();
            
            String url = null;
            if (pushMessage.has(PushActions.KEY_URL)) {
                url = pushMessage.getString(PushActions.KEY_URL).toString();
            }
            
            // The dedup key joins event ID and timestamp, so eid 42 without a timestamp gives
            // e42t-1, and the same event resent with another timestamp is not treated as a
            // duplicate.
            String notificationID = "e" + String.valueOf(cursorId) + "t" + timestamp;
            
            // 检测重复消息.
            if (isDuplicate(type, notificationID)) {
                Logger2.warn("push", "push is repeat, eventType = " + type
                        + ", cursorID = " + cursorId);
                return;
            }
            
            PushMessage message = new PushMessage();
            message.setAccountKey(accountKey);
            message.setTitle(title);
            message.setCursorId(cursorId);
            message.setType(type);
            message.setTimestamp(timestamp);
            message.setUrl(url);
            
            // Checked after deduplication, so a dropped message for another account is still
            // recorded as seen; the stored account key only has to start with the pushed ak.
            Account account = AccountSettings.getAccount(appContext);
            if (account == null
                    || !account.getAccountKey().startsWith(accountKey)) {
                return;
            }
            
            if (type == PushActions.TYPE_DOOR_CALL) {
                
                // Door calls are passed on only while fresh, with times in seconds: now 1000 and
                // timestamp 995 give a gap of 5 and the call is handled; a missing timestamp (-1)
                // gives 1001 and the call is dropped.
                int now = (int) (System.currentTimeMillis() / 1000);
                
                Logger2.info("push", "current time : " + now + ", timestamp : " + timestamp);
                
                if (now - timestamp < 10) {
                    // 门口机呼叫推送消息超过10秒，则丢弃
                    CallManager.getInstance().handleCallPush(pushMessage);
                }
            } else if (type == PushActions.TYPE_ALARM) {
                
                // Alarms always go to the service, bypassing the do-not-disturb and background
                // checks below.
                dispatchToService(appContext, message);
                
            } else {
                
                // The do-not-disturb setting is stored under key.dnd.switch and cast to Boolean.
                if ((Boolean)AccountSettings.get(appContext, "key.dnd.switch")) {
                    // 勿扰模式打开，屏蔽推送消息
                    Logger2.info("push", "DND switch on, shield push message.");
                    return;
                }
                
                // In the background the user gets a notification and nothing is fetched; in the
                // foreground the service fetches the record and broadcasts it instead.
                if (ActivityHelper.isInBackground(appContext)) {
                    Logger2.info("push", "TODO, show notification.");
                    showNotification(appContext, message);
                } else {
                    Logger2.info("push", "TODO, get newest data.");
                    dispatchToService(appContext, message);
                }
            }
            
        } catch (JSONException e) {
            // Malformed JSON or a missing required key ends here; the raw message is logged and
            // dropped.
            e.printStackTrace();
            Logger2.error("push", "push resolvePushData = " + aMessage);
        }
    }
    
    /**
     * Token 注册任务.
     */
    private class TokenRegistrationTask implements Runnable {
        
        /**
         * Runs on the handler's thread: it polls for the registration ID once a second until one
         * exists, then reports it to the push service and starts reporting.
         */
        @Override
        public void run() {
            
            // 获取注册凭据
            String registrationId = "";
            // The registration ID is read from JPush only when the platform is JPush.
            if (getPlatform() == PushCenter.PLATFORM_JPUSH) {
                registrationId = JPushInterface.getRegistrationID(appContext);
            }
            
            if (TextUtils.isEmpty(registrationId)) {
                // 未获取到注册 ID，1 秒后重试
                if (tokenTask != null) {
                    handler.postDelayed(tokenTask, 1000);
                }
                
            } else { // 获取注册 ID，进行上报
                
                // The first success calls register; later runs, posted by initialize for a new
                // server, call updateRegistration with the stored host, port and type.
                if (!tokenReported) {
                    PushServiceClient.setDebugMode(AppFlags.isEnabled());
                    PushServiceClient.register(appContext, serverHost, serverPort, serverType, registrationId);
                    tokenReported = true;
                } else {
                    PushServiceClient.updateRegistration(appContext, serverHost, serverPort, serverType, registrationId);
                }
                startReporting();
                
                tokenTask = null;
            }

        }
    }
}
