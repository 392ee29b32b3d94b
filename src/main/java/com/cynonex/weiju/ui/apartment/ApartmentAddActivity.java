/*
 * The bind runs as a chain through one loader callback object. Each step's result destroys its
 * loader, hides its spinner and, if valid, starts the next id: device info, phone bind, device
 * apartments, then the switch sync. Any invalid result ends the chain with the server's message,
 * and the screen stays open. The device id is read from the field once, when a bind starts. Every
 * later step, including the dialog's retry, reuses that stored id.
 */
package com.cynonex.weiju.ui.apartment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountSyncTask;
import com.cynonex.weiju.task.DeviceTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.ui.activity.WeijuCaptureActivity;
import com.cynonex.weiju.ui.dialog.BindFailedDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Binds this account to an apartment's door device. The device id is typed, or scanned (258)
 * through WeijuCaptureActivity, whose device codes (type "1") fill it in and bind at once. Bind
 * (277) runs DeviceTask 3879 (the device's info), 3881 (bind the account's phone number to the
 * device) and, once the device accepts, 3882 (the device's apartments). A refused bind shows
 * BindFailedDialog, whose retry (262) binds again. The bound apartment then becomes the current
 * one, as on the apartment list (AccountSyncTask 3856), and the screen returns "extra.hide.menu"
 * true, so MainActivity closes its menu.
 */
public class ApartmentAddActivity extends BaseActivity implements DialogCallback {

    /**
     * Request code for the scanner; results carrying any other code are ignored in
     * onActivityResult.
     */
    private static final int CAPTURE_RESULT = 1;

    private EditText mDeviceEditText;
    /**
     * Set only by bind(). Editing the field during a bind does not change the device the later
     * steps use.
     */
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apartment_add_title);

        mDeviceEditText = (EditText) findViewById(R.id.deviceEditText);
        View scanButton = findViewById(R.id.scanButton);
        View submitButton = findViewById(R.id.submitButton);

        // click tags: 258 = scan, 277 = bind
        scanButton.setTag(258);
        scanButton.setOnClickListener(this);
        submitButton.setTag(277);
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_apartment_add;
    }

    @Override
    public void onClick(View v) {
        // Views without one of these two tags fall through to BaseActivity's click handling.
        switch ((Integer) v.getTag()) {
            case 258:
                startActivityForResult(new Intent(this, WeijuCaptureActivity.class), CAPTURE_RESULT);
                break;
            case 277:
                bind();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that came back without an intent has nothing to read, so it is dropped.
        if (requestCode != CAPTURE_RESULT || data == null) {
            return;
        }
        String type = data.getStringExtra("type");
        String str = data.getStringExtra("str");
        // Only type "1" is taken as a device code. Any other type shows the common error text
        // followed by the scanned string; for example, type "2" with str "abc" gives the error
        // text and then "abc".
        if ("1".equals(type)) {
            mDeviceEditText.setText(str);
            // Going through bind() gives the scanned code the same trim and empty check as a typed
            // one.
            bind();
        } else {
            ToastUtils.show(this, getString(R.string.common_error_rcode) + str);
        }
    }

    @Override
    public void callback(View source, int what, Object tag) {
        // The retry goes straight to the phone bind (3881) and skips the device-info step, because
        // mDeviceId is still set from the first attempt.
        if (BindFailedDialog.TAG.equals(tag) && what == 262) {
            bindPhone();
        }
    }

    /**
     * An id that trims to empty, such as "   ", shows a toast and starts no loader.
     */
    final void bind() {
        mDeviceId = mDeviceEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mDeviceId)) {
            ToastUtils.show(this, R.string.apartment_add_device_empty);
            return;
        }
        startLoader(3879, deviceArgs());
    }

    private void bindPhone() {
        Account account = AccountSettings.getAccount(this);
        // With no stored account the chain stops here. The previous step's spinner is already
        // hidden, because onLoadFinished hides it before calling this.
        if (account == null) {
            ToastUtils.show(this, R.string.common_account_not_found);
            return;
        }
        Bundle args = deviceArgs();
        args.putString("extra.account.phonenum", account.getPhoneNumber());
        startLoader(3881, args);
    }

    private Bundle deviceArgs() {
        Bundle args = new Bundle();
        args.putString("extra.device.id", mDeviceId);
        return args;
    }

    private void startLoader(int id, Bundle args) {
        LoaderUtils.showLoading(this, id);
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores new
        // arguments. Destroying it first makes every start, including a retry, build a fresh task
        // with these args.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, mDeviceLoaderCallbacks);
    }

    private void showBindFailed() {
        BindFailedDialog dialog = BindFailedDialog.newInstance(new Bundle());
        // Without this callback the dialog's retry button would never reach callback().
        dialog.setCallback(this);
        dialog.show(getSupportFragmentManager(), BindFailedDialog.TAG);
    }

    // loader ids: 3879 device info, 3881 bind phone number, 3882 device status, 3856 switch to it
    private LoaderManager.LoaderCallbacks<ServiceException> mDeviceLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Only the switch step is an AccountSyncTask. The cast to DeviceTask in the 3881
            // branch relies on every other id getting a DeviceTask.
            if (id == 3856) {
                return new AccountSyncTask(ApartmentAddActivity.this, args);
            }
            return new DeviceTask(ApartmentAddActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Destroying here frees the id, so the same step can run again later.
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            if (!data.isValid()) {
                ToastUtils.show(ApartmentAddActivity.this, data.getUserMessage());
                return;
            }
            switch (loader.getId()) {
                case 3879:
                    bindPhone();
                    break;
                case 3881:
                    // A valid response can still carry a refused bind. Any status other than
                    // CODE_SUCCESS opens the retry dialog instead of continuing.
                    if (((DeviceTask) loader).getBindStatus() == DeviceTask.CODE_SUCCESS) {
                        startLoader(3882, deviceArgs());
                    } else {
                        showBindFailed();
                    }
                    break;
                case 3882:
                    // The arguments carry the account's key, token and phone number along with
                    // this device id.
                    startLoader(3856, ApartmentListActivity.switchArgs(ApartmentAddActivity.this,
                            mDeviceId));
                    break;
                case 3856: {
                    ApartmentListActivity.onApartmentSwitched(ApartmentAddActivity.this);
                    ToastUtils.show(ApartmentAddActivity.this, R.string.apartment_add_success);
                    // The screen finishes only on this last step; every failure earlier in the
                    // chain leaves it open for another try.
                    Intent result = new Intent();
                    result.putExtra("extra.hide.menu", true);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };
}
