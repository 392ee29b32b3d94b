/*
 * Shows alarm records in a non-cancelable dialog over this activity and lets the user either close
 * it or disarm the alarm with a password. The first record comes from the launching intent; later
 * ones arrive by broadcast and are appended to the view through the handler. A disarm request runs
 * as loader 434, an AlarmModeController built from a mode and password bundle. On success the mode
 * is saved as DISALARM and broadcast, and the screen closes; on failure it stays open with a
 * toast. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.cynonex.weiju.ui.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AlarmModeController;
import com.cynonex.weiju.ui.dialog.AlarmingView;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.security.alarm.AlarmMode;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

public class AlarmingActivity extends LifeCycleActivity {
    // extras key for opening activity by intent
    public static final String EXTRA_ALARM_ID = "extra.alarm.id";

    AlarmingView mAlarmingView;
    Dialog mDialog;

    /**
     * Created at construction, so it posts to the looper of the thread that creates the activity.
     */
    Handler mHandler = new Handler();

    private LoaderManager.LoaderCallbacks<ServiceException> mDataLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // The spinner keyed 434 is hidden again in onLoadFinished.
            LoaderUtils.showLoading(AlarmingActivity.this, 434);
            return new AlarmModeController(AlarmingActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader,
                ServiceException data) {
            // Destroying the finished loader stops it from delivering this result again and lets
            // the next setAlarmMode build a fresh one.
            getLoaderManager().destroyLoader(loader.getId());
            if (434 == loader.getId()) {
                LoaderUtils.hideLoading(434);
                if (data.isValid()) {
                    AccountSettings.put(AlarmingActivity.this,
                            "key.alarm.mode", AlarmMode.MODE.DISALARM);
                    ToastUtils.show(AlarmingActivity.this, R.string.security_alarm_disalarm_success);
                    Intent intent = new Intent().setAction(AlarmModeController.alarmModeAction);
                    // Listeners of the alarm-mode action learn the new mode through this extra.
                    intent.putExtra("com.cynonex.weiju.current.mode",
                            AlarmMode.MODE.DISALARM);
                    sendBroadcast(intent);
                    mDialog.dismiss();
                    finish();
                } else {
                    // The dialog stays open after a failed disarm so the user can retry; the
                    // server message is shown, with a fallback string when it is empty.
                    String msg = data.getUserMessage();
                    ToastUtils.show(AlarmingActivity.this,
                            TextUtils.isEmpty(msg) ? getString(R.string.security_alarm_disalarm_failed) : msg);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }

    };

    private BroadcastReceiver mUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Weiju.PUSH.ACTION_UPDATE_ALARM")) {
                // -1 means the extra is absent, and then no record is added.
                int cursorId = intent.getIntExtra("com.cynonex.weiju.push.cursorid", -1);
                if (cursorId != -1) {
                    final AlarmRecord record = AlarmRecordHelper.getInstance(AlarmingActivity.this).findById(
                            cursorId);
                    // The record is looked up before the post; only the view update runs inside
                    // the posted runnable.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAlarmingView.add(record);
                            mAlarmingView.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

    };
    private DialogCallback mCallback = new DialogCallback() {

        @Override
        public void callback(View v, int code, Object tag) {
            if (AlarmingView.TAG.equals(tag)) {
                switch (code) {
                    case 261:
                        mDialog.dismiss();
                        finish();
                        break;

                    case 265:
                        // The password is carried on the clicked view under tag_first.
                        setAlarmMode(AlarmMode.MODE.DISALARM, (String) v.getTag(R.id.tag_first));
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(this, R.layout.dialog_alarming, null);
        mDialog = new Dialog(this, R.style.AlarmDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        int width = mDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = mDialog.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.dialog_two_btn_width);
        // The dialog is twice as wide as one button of a two-button dialog, and its height wraps
        // the content.
        mDialog.getWindow().setLayout(buttonWidth * 2, LayoutParams.WRAP_CONTENT);
        mAlarmingView = (AlarmingView) mDialog.findViewById(R.id.rootView);
        // The list height is the shorter display side, e.g. 1080 on a 1080x1920 screen in either
        // orientation.
        mAlarmingView.setHeight(Math.min(width, height));
        mAlarmingView.setCallback(mCallback);
        long id = getIntent().getLongExtra(EXTRA_ALARM_ID, -1);
        // Without an id the dialog opens empty and waits for broadcasts.
        if (id != -1) {
            AlarmRecord record = AlarmRecordHelper.getInstance(this).findById(id);
            mAlarmingView.add(record);
        }
        mDialog.show();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Weiju.PUSH.ACTION_UPDATE_ALARM");
        registerReceiver(mUIReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving its activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        unregisterReceiver(mUIReceiver);
    }

    final void setAlarmMode(int mode, String pw) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra.mode.key", mode);
        bundle.putString("extra.mode.pw", pw);
        // initLoader reuses an existing loader with the same id and ignores the new arguments, so
        // the old one is destroyed first to make this bundle take effect.
        getLoaderManager().destroyLoader(434);
        getLoaderManager().initLoader(434, bundle, mDataLoaderCallbacks);
    }

}
