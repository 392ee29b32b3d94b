/*
 * Shows the stored account's guids as two state rows, asks for confirmation through ConfirmDialog,
 * then runs loader 3862 with blanked fields. On a valid result it clears the same guid in the
 * stored account and redraws. mUnlinkTag carries the chosen service from the click, through the
 * dialog, to the loader result, so it holds one choice at a time.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * The WeChat and QQ accounts linked to the stored account, as its guids show them. A linked one
 * can be unlinked after a confirm: AccountTask 3862 sends empty guid, nickname and portrait for
 * it, and the stored account forgets the guid. Click tags: 290 unlink WeChat, 291 unlink QQ.
 */
public class LinkedAccountActivity extends BaseActivity implements DialogCallback {

    public static final String TAG = LinkedAccountActivity.class.getCanonicalName();

    private TextView mWechatTextView;
    private TextView mQqTextView;
    private View mWechatButton;
    private View mQqButton;

    /** 290 or 291 while an unlink runs. */
    private int mUnlinkTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_linked_title);
        // Added to the base layout's emptyContainer, so the findViewById calls below find the
        // inflated views through the window.
        View contentView = getLayoutInflater().inflate(R.layout.linked_account, null);
        ((ViewGroup) findViewById(R.id.emptyContainer)).addView(contentView);

        mWechatTextView = (TextView) findViewById(R.id.wechatTextView);
        mQqTextView = (TextView) findViewById(R.id.qqTextView);
        mWechatButton = findViewById(R.id.wechatButton);
        mQqButton = findViewById(R.id.qqButton);
        // onClick switches on these tags; clicks on other views fall through to BaseActivity.
        mWechatButton.setTag(290);
        mQqButton.setTag(291);
        mWechatButton.setOnClickListener(this);
        mQqButton.setOnClickListener(this);
        // The buttons start shown or hidden from the stored guids, so only a linked service offers
        // unlinking.
        refreshView();
    }

    private void refreshView() {
        Account account = AccountSettings.getAccount(this);
        // With no stored account, both services show as not linked.
        showState(account == null ? null : account.getWxGuid(), mWechatTextView, mWechatButton);
        showState(account == null ? null : account.getQqGuid(), mQqTextView, mQqButton);
    }

    private void showState(String guid, TextView stateView, View unlinkButton) {
        // A null guid and an empty one both count as not linked, which matches the empty guid an
        // unlink stores.
        boolean linked = !TextUtils.isEmpty(guid);
        stateView.setText(linked ? R.string.account_linked_yes : R.string.account_linked_no);
        unlinkButton.setVisibility(linked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 290:
            case 291: {
                // Kept for the result handler, because the loader callbacks get no view to read
                // the tag from.
                mUnlinkTag = (Integer) v.getTag();
                ConfirmDialog dialog = DialogUtils.createConfirmDialog(this,
                        getString(R.string.account_linked_unlink_confirm), "unlink");
                dialog.setCallback(this);
                dialog.show();
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void callback(View view, int dialogCallbackType, Object tag) {
        // Only the 265 callback type for this dialog starts the unlink; other types and dialogs do
        // nothing.
        if ("unlink".equals(tag) && dialogCallbackType == 265) {
            unlink();
        }
    }

    private void unlink() {
        Account account = AccountSettings.getAccount(this);
        // Without a stored account there is no key to send, so no request is made.
        if (account == null) {
            return;
        }
        // Any tag other than 290 picks the QQ keys; for example 291 gives "extra.account.qq.guid".
        String prefix = mUnlinkTag == 290 ? "extra.account.wx." : "extra.account.qq.";
        Bundle args = new Bundle();
        args.putString("extra.account.key", account.getAccountKey());
        args.putString(prefix + "guid", "");
        args.putString(prefix + "nickname", "");
        args.putString(prefix + "portrait", "");
        // Destroyed first, so initLoader builds a task with these args instead of reusing an
        // earlier loader 3862.
        getLoaderManager().destroyLoader(3862);
        getLoaderManager().initLoader(3862, args, mAccountLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            LoaderUtils.showLoading(LinkedAccountActivity.this, id);
            return new AccountTask(LinkedAccountActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Destroyed once the result arrives, so the next unlink starts a new task.
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            if (loader.getId() != 3862) {
                return;
            }
            if (data.isValid()) {
                Account account = AccountSettings.getAccount(LinkedAccountActivity.this);
                if (account != null) {
                    // Uses the tag set at the click; anything other than 290 clears the QQ guid.
                    if (mUnlinkTag == 290) {
                        account.setWxGuid("");
                    } else {
                        account.setQqGuid("");
                    }
                    // Saved, so that refreshView and any later read of the stored account see the
                    // guid cleared.
                    AccountSettings.saveAccount(LinkedAccountActivity.this, account);
                }
                ToastUtils.show(LinkedAccountActivity.this, R.string.account_linked_unlink_success);
                // Redraws from the saved account, which hides the button of the service just
                // unlinked.
                refreshView();
            } else {
                // On failure the stored guids are left alone, so the button stays and the user can
                // try again.
                ToastUtils.show(LinkedAccountActivity.this, data.getUserMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };
}
