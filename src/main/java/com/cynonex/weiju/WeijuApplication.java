/*
 * Process-wide application object: onCreate publishes the singleton, registers activity lifecycle
 * callbacks, initializes the network client, image loader, push, page tracking and logging, then
 * logs device info. The rest serves as shared state and entry points for other code: the cached
 * apartment and VoIP registration, login and user checks that read AccountSettings on each call,
 * intents for the image viewer, upgrade and login screens, and a logout flow; callback opens the
 * login screen when it receives "auth".
 */
package com.cynonex.weiju;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cynonex.weiju.net.JsonConverter;
import com.cynonex.weiju.net.response.config.SipServerInfo;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.settings.upgrade.UpgradeActivity;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.image.ImageActivity;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.TaskExecutor;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.VoipManager;

import java.util.ArrayList;

public class WeijuApplication extends Application implements DialogCallback {
    final static String TAG = "weiju:" + WeijuApplication.class.getCanonicalName();

    /**
     * Set in onCreate and not reassigned elsewhere here, so getInstance returns null only before
     * the application is created.
     */
    private static WeijuApplication instance;

    private VersionInfo appInfo;

    private ApartmentInfo userInfo;

    ConfirmDialog confirmDialog;

    /**
     * Starts true; only setActive changes it.
     */
    private boolean active = true;

    /**
     * Static, so the flag is shared across the process and read or written without an instance.
     */
    private static boolean mainStarted = false;

    public static boolean isMainStarted() {
        return mainStarted;
    }

    public static void setMainStarted(boolean started) {
        mainStarted = started;
    }

    public static WeijuApplication getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        // Set first so any code reached from the rest of onCreate can already call getInstance.
        instance = this;

        super.onCreate();
        registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());

        initLibraries();

        Logger2.debug(TAG, ActivityHelper.getDeviceInfo(this));

        registerLifecycleLogger();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        ImageLoader2.release();
        super.onTerminate();
    }

    /** 初始化网络、图片、推送等模块 */
    private void initLibraries() {
        int portNumber = AppConfig.SERVER_PORT;
        // With CHANNEL fixed to qihu360 the else branch runs; both branches pass the same host and
        // SERVER_PORT 8888.
        if ("debug_testing".equals(AppConfig.CHANNEL)) {
            JsonConverter.getInstance().setServer("www.server.example", portNumber);
        } else {
            JsonConverter.getInstance().setServer("www.server.example", portNumber);
        }
        JsonConverter.getInstance().init(getApplicationContext());

        // 初始化包对应的image配置
        ImageLoader2.init(getApplicationContext());

        // 配置push相关
        com.cynonex.weiju.push.PushCenter.getInstance().initialize(getApplicationContext(), null);

        PageTracker.getInstance().init(this);

        // 初始化日志输出
        AppFlags.setEnabled(getResources().getBoolean(R.bool.application_log_enable));
        if (AppFlags.isEnabled()) {
            JsonConverter.getInstance().setLogger(this, true, Logger2.LOG_LISTENER);
        }

        UserSession.reset();

    }

    private void registerLifecycleLogger(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger(this));
    }

    public VersionInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(VersionInfo appInfo) {
        this.appInfo = appInfo;
    }

    public ApartmentInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Rebuilds the cached apartment from stored settings and syncs VoIP: it registers with the SIP
     * host, port, user and password plus the apartment's SIP id only when both are present, and
     * unregisters if either is null.
     */
    public void refreshUserSession() {
        userInfo = AccountSettings.getCurrentApartment(getApplicationContext());
        SipServerInfo sipInfo = ServerConfigLoader.getSipServerInfo(this);

        if (userInfo != null && sipInfo != null) {
            VoipManager.getInstance().register(sipInfo.getHost(), userInfo.getSipId(),
                    sipInfo.getPort(), sipInfo.getUser(), sipInfo.getPassword());
        } else {
            VoipManager.getInstance().unregister();
        }
    }

    /**
     * Reads stored settings on every call rather than the userInfo cached by refreshUserSession.
     */
    public boolean isLoggedIn() {
        ApartmentInfo appInfo = AccountSettings.getCurrentApartment(getApplicationContext());
        return appInfo != null;
    }

    /**
     * No stored apartment gives false; otherwise the apartment's own isValid decides. DvpPollTask
     * skips its request while this is false.
     */
    public boolean isUserEnabled() {
        ApartmentInfo info = AccountSettings.getCurrentApartment(getApplicationContext());
        if (info == null)
            return false;
        else
            return info.isValid();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 显示指定的图片文件
     * 
     * @param remoteUrl
     *            文件名
     */
    public void openImage(String remoteUrl, String thumbnailUrl, ImageLoader2.ImageType type, boolean isLocal) {
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("com.cynonex.weiju.type", type);
        intent.putExtra("com.cynonex.weiju.url", remoteUrl);
        intent.putExtra("com.cynonex.weiju.thumbnail.url", thumbnailUrl);
        intent.putExtra("com.cynonex.weiju.is.local", isLocal);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both lists and the index are passed as extras unchanged; nothing here checks that index lies
     * within either list.
     */
    public void openImageList(ArrayList<String> remoteUrls, ArrayList<String> thumbnailUrls, int index) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putStringArrayListExtra("com.cynonex.weiju.urls", remoteUrls);
        intent.putStringArrayListExtra("com.cynonex.weiju.thumbnail.urls", thumbnailUrls);
        intent.putExtra("com.cynonex.weiju.index", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openUpgrade(VersionInfo info) {
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.putExtra("com.cynonex.weiju.version", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SINGLE_TOP reuses an UpgradeActivity already at the top of the task instead of stacking
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openLoginScreen(Context context, String phoneNumber) {
        // 在这里跳转登录屏幕
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setAction("com.cynonex.weiju.EntranceActivity.start.LoginActivity");
        // CLEAR_TASK together with NEW_TASK empties the task before EntranceActivity starts, so
        // the login screen becomes its root and Back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("com.cynonex.weiju.phonenumber", phoneNumber);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Stops any active call and clears stored account data before TaskExecutor runs
     * AuthDialogTask, which is given this application.
     */
    public void logout() {
        CallManager.getInstance().stop();
        AccountSettings.clear(this);
        TaskExecutor.execute(new AuthDialogTask(this));
    }

    @Override
    public void callback(View v, int type, Object extra) {

        // extra must be a String or null; null or any other value does nothing, while "auth" opens
        // the login screen with the stored phone number.
        if ("auth".equals((String) extra)) {
            String phoneNumber = AccountSettings.getPhoneNumber(getApplicationContext());
            openLoginScreen(getApplicationContext(), phoneNumber);
        }

    }

    /**
     * 发送更新通话记录通知
     */
    public void sendUpdateCallBroadcast() {
        // The broadcast carries only the action, no extras, so receivers learn only that call
        // records should be updated.
        Intent intent = new Intent();
        intent.setAction("Weiju.PUSH.ACTION_UPDATE_CALL");
        getApplicationContext().sendBroadcast(intent);
    }

}
