/*
 * Shows the signed-in account's nickname, portrait and current apartment above a list of settings
 * items, and routes each tap to a dialog, another screen or a background account request. Confirm
 * and text-input dialogs report back through callback(), which uses the dialog tag to tell them
 * apart. Requests run as AccountTask loaders under fixed ids, and onLoadFinished picks the
 * follow-up by id. mAccount and mPicturePath are shared between these paths. A portrait change
 * runs in order: album pick, onActivityResult, confirm dialog, callback, upload loader, then
 * clearing the picked path and refreshing the header.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.AnimationActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.apartment.ApartmentListActivity;
import com.cynonex.weiju.ui.apartment.ApartmentQrcodeActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.TextInputDialog;
import com.cynonex.weiju.ui.localalbum.AlbumSingleSelectedActivity;
import com.cynonex.weiju.ui.popupwidow.SimplePopupWindow;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item and dialog listener, so each of those paths ends in one of the
 * dispatch methods below.
 */
public class AccountDetailsActivity extends AnimationActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogCallback {

    /**
     * Request code for the album picker; onActivityResult handles only this code.
     */
    private static final int ALBUM_RESULT = 1;

    public static final String TAG = AccountDetailsActivity.class.getCanonicalName();

    TextView mTitleTextView;
    ImageView mBackImageView;
    View mAccountInfoContainer;
    ImageView mPortraitImageView;
    TextView mCommunityTextView;
    TextView mHouseTextView;

    ListView mListView;

    /**
     * Local path of a picked but not yet uploaded portrait. While set, accountRefresh previews it
     * instead of the account's stored portrait. It is cleared when the upload finishes or is
     * declined.
     */
    String mPicturePath;

    AccountSettingsAdapter mAdapter;

    /**
     * Built lazily by initPopupWindow on the first portrait tap and reused afterwards.
     */
    SimplePopupWindow mPortraitPopupWindow;
    List<String> mPortraitDatas;

    /**
     * Snapshot read from AccountSettings on each accountRefresh; it is null when no account is
     * stored, and every action that needs the account key checks it first.
     */
    Account mAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // onResume refreshes again right after this, so the header is filled twice on first
        // launch; the first call only gives the views content before the list adapter exists.
        accountRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (ALBUM_RESULT == requestCode) {
                    // Extras are read only when the result carries a bundle. The chosen path is
                    // kept in mPicturePath and nothing is uploaded until the user confirms in the
                    // dialog.
                    mPicturePath = bundle.getString("com.cynonex.weiju.url");
                    modifyPortraitConfirm();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // A fresh adapter is created on every resume, so settings items reflect any state changed
        // on screens opened from here.
        mAdapter = new AccountSettingsAdapter(this);
        mListView.setAdapter(mAdapter);
        super.onResume();
        PageTracker.getInstance().onPageResume(this);
        // Rereads the stored account and apartment, so edits made on other screens, such as a new
        // phone number or apartment, show up when returning.
        accountRefresh();
    }

    @Override
    protected void onPause() {
        PageTracker.getInstance().onPagePause(this);
        super.onPause();
    }

    private void initView() {

        setContentView(R.layout.activity_account_details);

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mBackImageView = (ImageView) findViewById(R.id.backImageView);
        mAccountInfoContainer = findViewById(R.id.accountInfoContainer);
        mPortraitImageView = (ImageView) findViewById(R.id.portraitImageView);
        mCommunityTextView = (TextView) findViewById(R.id.communityTextView);
        mHouseTextView = (TextView) findViewById(R.id.houseTextView);
        mListView = (ListView) findViewById(R.id.listview);

        // click tags: 256 = back, 275 = portrait
        mBackImageView.setTag(256);
        mPortraitImageView.setTag(275);

        mBackImageView.setOnClickListener(this);
        mPortraitImageView.setOnClickListener(this);

        mListView.setOnItemClickListener(this);

    }

    private void initPopupWindow() {
        // Guard makes the list and popup one-time; the order of mPortraitDatas fixes positions 0
        // and 1 used by mPortraitItemClickListener.
        if (null == mPortraitPopupWindow) {
            mPortraitDatas = new ArrayList<>();
            mPortraitDatas.add(getResources().getString(R.string.account_portrait_change));
            mPortraitDatas.add(getResources().getString(R.string.account_portrait_details));
            mPortraitPopupWindow = new SimplePopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mPortraitDatas,
                    LayoutInflater.from(getApplicationContext()).inflate(R.layout.general_listview, null), mPortraitItemClickListener);
            // Dimming happens in onClick; restoring alpha here covers every way the popup closes,
            // whether by an item tap or an outside touch.
            mPortraitPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
    }

    private AdapterView.OnItemClickListener mPortraitItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow mPortraitDatas: 0 opens the album picker, 1 shows the stored
            // portrait full screen.
            switch (position) {
                case 0: { //changePortrait
                    startAlbumSingleSelectedActivity();
                    break;
                }
                case 1: { //viewPortrait
                    // Reads the account fresh from AccountSettings rather than mAccount; with no
                    // stored account nothing opens, but the popup still closes.
                    Account account = AccountSettings.getAccount(AccountDetailsActivity.this);
                    if (account != null) {
                        WeijuApplication.getInstance().openImage(account.getPortrait(), account.getPortrait(), ImageLoader2.ImageType.IMAGE, false);
                    }
                    break;
                }
                default:
                    break;
            }
            // Closes the popup for every position, which also triggers the alpha restore.
            mPortraitPopupWindow.dismiss();
        }
    };

    /**
     * Fills the header from persisted settings. The account and the apartment are handled
     * separately, so either part can be blank while the other shows.
     */
    final void accountRefresh() {
        Account account = AccountSettings.getAccount(this);
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(this);
        mAccount = account;
        if (mAccount == null) {
            // With no account only the title is cleared; the portrait keeps whatever image it last
            // showed.
            mTitleTextView.setText("");
        } else {
            if (TextUtils.isEmpty(account.getNickname())) {
                mTitleTextView.setText(R.string.account_nickname_empty_tip);
            } else {
                mTitleTextView.setText(account.getNickname());
            }
            if (!TextUtils.isEmpty(mPicturePath)) {
                ImageLoader2.display("file://" + mPicturePath, mPortraitImageView, ImageLoader2.ImageType.USER);
            } else {
                ImageLoader2.display(UrlUtils.getFullUrl(account.getPortrait()), mPortraitImageView, ImageLoader2.ImageType.USER);
            }
        }
        if (apartmentInfo == null) {
            mCommunityTextView.setText("");
            mHouseTextView.setText("");
        } else {
            mCommunityTextView.setText(apartmentInfo.getCommunityName());
            mHouseTextView.setText(apartmentInfo.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views tagged in initView register this listener, so each click carries one
        // of the two Integer tags.
        switch ((Integer) v.getTag()) {
            case 256: {
                onBackPressed();
                break;
            }
            case 275: {
                initPopupWindow();
                mPortraitPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                // Two item heights are used as the popup's upward offset. With an item height of
                // 48px, height is 96, and the popup is placed 96px above the list's bottom edge
                // instead of below it.
                int height = getResources().getDimensionPixelSize(R.dimen.account_settings_item_normal_height) * 2;
                mPortraitPopupWindow.showAsDropDown(mListView, 0, -height);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                // The window is dimmed while the popup is open. The popup's dismiss listener
                // restores alpha to 1.
                lp.alpha = 0.3f;
                this.getWindow().setAttributes(lp);
                break;
            }
            default: {

            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the item's own TAG value rather than on its position, so reordering items
        // in the adapter doesn't change what a tap does.
        AccountSettingsItem item = (AccountSettingsItem) parent.getItemAtPosition(position);
        switch (item.getTAG()) {
            case 1: { // nickname
                // An empty string is passed when no account is loaded, so the dialog opens empty
                // and shows the hint.
                String nickname = (mAccount != null) ? mAccount.getNickname() : "";
                Bundle bundle = new Bundle();
                bundle.putString("com.cynonex.weiju.nickname", nickname);
                bundle.putString("com.cynonex.weiju.hint", getString(R.string.account_nickname_empty_tip));
                TextInputDialog dialog = TextInputDialog.newInstance(bundle);
                // The callback is attached after show(); the result comes back to callback() with
                // TextInputDialog.TAG as the tag.
                dialog.show(getSupportFragmentManager(), TextInputDialog.TAG);
                dialog.setCallback(AccountDetailsActivity.this);
            }
            break;

            case 2: { // qrcode
                startQrcodeActivity();
            }
            break;

            case 3: { // apartment
                startApartmentAccount();
            }
            break;

            case 4: { // phone number
                // An account without a phone number goes to registration of one. Any other case,
                // including a null account, goes to the change-number path, which itself does
                // nothing when mAccount is null.
                if (mAccount != null && TextUtils.isEmpty(mAccount.getPhoneNumber())) {
                    startRegisterActivity();
                } else {
                    startChangePhonenumberActivity();
                }
            }
            break;

            case 5: { // linked account
                startLinckedAccount();
            }
            break;

            case 6: { // reset password
                startResetPasswordActivity();
            }
            break;

            case 7: { // about
                ToastUtils.show(AccountDetailsActivity.this, "AccountSettingsItem.TYPE.ABOUT");
            }
            break;

            case 8: { // logout
                logoutConfirm();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void callback(View view, int dialogCallbackType, Object tag) {
        // The tag passed when the dialog was created picks the branch; only the listed codes with
        // a loaded account start a request, and other codes are ignored except in the portrait
        // branch.
        if (TextInputDialog.TAG.equals(tag)) {

            if (dialogCallbackType == 304 && mAccount != null) {
                // The entered nickname travels on the callback view's tag under R.id.tag_first.
                String nickname = (String) view.getTag(R.id.tag_first);
                updateNickname(mAccount.getAccountKey(), nickname);
            }

        } else if ("logout".equals(tag)) {

            if (dialogCallbackType == 265 && mAccount != null) {
                logout(mAccount.getAccountKey());
            }
        } else if ("modify_portrait".equals(tag)) {
            // Only code 265 with a loaded account starts the upload. Otherwise the picked image
            // is discarded.
            if (dialogCallbackType == 265 && mAccount != null) {
                modifyPortrait();
            } else {
                mPicturePath = null;
            }
            // Runs in both branches: after a decline it restores the stored portrait, and after a
            // confirm it keeps previewing the picked file until the upload loader finishes.
            accountRefresh();
        } else if ("empty_apartment".equals(tag)) {
            if (dialogCallbackType == 265) {
                startApartmentAddActivity();
            }
        }
    }

    /**
     * Returns true when no current apartment is stored, and also shows a dialog offering to add
     * one. That dialog reports back to callback() under the tag "empty_apartment".
     */
    public boolean isApartmentEmpty() {
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(AccountDetailsActivity.this);
        if (apartmentInfo != null) {
            return false;
        } else {
            ConfirmDialog dialog = DialogUtils.createConfirmDialog(AccountDetailsActivity.this, getString(R.string.account_confirm_empty_apartment), "empty_apartment");
            dialog.setCallback(AccountDetailsActivity.this);
            dialog.show();
            // Button labels are set only after show().
            dialog.setButtonText(getString(R.string.confirm_apartment_cancel), getString(R.string.confirm_apartment_add));
            return true;
        }
    }

    // loader ids: 3857 logout, 3860 refresh details, 3862 modify nickname, 3867 modify portrait
    private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            if (id == 3867) {
                // Only the portrait upload shows a loading indicator, and case 3867 below hides it
                // under the same id.
                LoaderUtils.showLoading(AccountDetailsActivity.this, 3867);
            }
            return new AccountTask(AccountDetailsActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // The finished loader is destroyed first, so a later initLoader with the same id
            // builds a new task instead of handing back this cached result.
            getLoaderManager().destroyLoader(loader.getId());
            AccountTask accountTask = (AccountTask) loader;
            switch (loader.getId()) {
                case 3860: {
                    if (data.isValid()) {
                        // A successful details fetch persists the returned account before
                        // refreshing, because accountRefresh and the adapter read from
                        // AccountSettings rather than from the task.
                        AccountSettings.saveAccount(AccountDetailsActivity.this, accountTask.resultAccount);
                        mAdapter.notifyDataSetChanged();
                        accountRefresh();
                    } else {
                        ToastUtils.show(AccountDetailsActivity.this, data.getUserMessage());
                    }
                }
                break;
                case 3862: {
                    if (data.isValid()) {
                        // A nickname change is followed by a details fetch under id 3860, and that
                        // result then updates storage and the screen.
                        getDetails(mAccount.getAccountKey());
                    } else {
                        ToastUtils.show(AccountDetailsActivity.this, data.getUserMessage());
                    }
                }
                break;
                case 3867: {
                    LoaderUtils.hideLoading(3867);
                    if (!data.isValid()) {
                        ToastUtils.show(AccountDetailsActivity.this, R.string.account_modify_portrait_failed);
                    }
                    // The pending path is cleared on success and on failure alike, so the refresh
                    // falls back to the stored portrait URL.
                    mPicturePath = null;
                    accountRefresh();
                }
                break;
                case 3857: {
                    // Local account data and the session are reset without checking
                    // data.isValid(), so the user leaves this screen whatever the server answered.
                    AccountSettings.clear(AccountDetailsActivity.this);
                    WeijuApplication.getInstance().refreshUserSession();
                    startEntranceActivity();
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

    final void startEntranceActivity() {
        Intent intent = new Intent(this, EntranceActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from the entrance screen
        // can't return here; finish() closes this instance as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
        finish();
    }

    private void startApartmentAddActivity() {
        Intent intent = new Intent(AccountDetailsActivity.this, ApartmentAddActivity.class);
        intent.putExtra("com.cynonex.weiju.fragment", ApartmentAddActivity.class.getSimpleName());
        // Request code 5 isn't handled in onActivityResult; the new apartment is picked up by the
        // accountRefresh in onResume instead.
        startActivityForResult(intent, 5);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startQrcodeActivity() {
        // When no apartment exists, isApartmentEmpty has already shown the add-apartment dialog,
        // so nothing further is done here.
        if (!isApartmentEmpty()) {
            Intent intent = new Intent(this, ApartmentQrcodeActivity.class);
            startActivity(intent);
            if (AppConfig.isTransitionEnabled()) {
                overridePendingTransition(R.anim.a1, R.anim.a2);
            }
        }
    }

    private void startApartmentAccount() {
        Intent intent = new Intent(this, ApartmentListActivity.class);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startLinckedAccount() {
        Intent intent = new Intent(this, LinkedAccountActivity.class);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startResetPasswordActivity() {
        if (mAccount != null) {
            // A password reset needs a linked phone number; without one a toast explains why, and
            // a null account does nothing at all.
            if (TextUtils.isEmpty(mAccount.getPhoneNumber())) {
                ToastUtils.show(this, R.string.common_phonenumber_not_yet_linked);
            } else {
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("extra.account.key", mAccount.getAccountKey());
                bundle.putString("extra.account.phonenum", mAccount.getPhoneNumber());
                intent.putExtras(bundle);
                startActivity(intent);
                if (AppConfig.isTransitionEnabled()) {
                    overridePendingTransition(R.anim.a1, R.anim.a2);
                }
            }
        }
    }

    final void startAlbumSingleSelectedActivity() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(AccountDetailsActivity.this, AlbumSingleSelectedActivity.class);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // The result comes back in onActivityResult under ALBUM_RESULT, which starts the portrait
        // confirmation.
        startActivityForResult(intent, ALBUM_RESULT);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startChangePhonenumberActivity() {
        if (mAccount != null) {
            Intent intent = new Intent(this, ChangePhonenumberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("extra.account.key", mAccount.getAccountKey());
            bundle.putString("extra.account.phonenum", mAccount.getPhoneNumber());
            // Extras carry the account key, the current number and the fragment tag for
            // ChangePhonenumberActivity to open.
            bundle.putString("com.cynonex.weiju.fragment", ChangePhonenumberPasswordFragment.TAG);
            intent.putExtras(bundle);
            startActivity(intent);
            if (AppConfig.isTransitionEnabled()) {
                overridePendingTransition(R.anim.a1, R.anim.a2);
            }
        }
    }

    private void startRegisterActivity() {
        if (mAccount != null) {
            Intent intent = new Intent(AccountDetailsActivity.this, RegisterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("com.cynonex.weiju.fragment", RegisterPhonenumberFragment.TAG);
            bundle.putString("extra.account.key", mAccount.getAccountKey());
            // The fragment tag and command value are passed together with the account key, so
            // RegisterActivity opens with a phone-number form for this account.
            bundle.putInt("com.cynonex.weiju.cmd", 2);
            intent.putExtras(bundle);
            startActivity(intent);
            if (AppConfig.isTransitionEnabled()) {
                overridePendingTransition(R.anim.a1, R.anim.a2);
            }
        }
    }

    private void updateNickname(String accountKey, String nickname) {
        Bundle args = new Bundle();
        args.putString("extra.account.key", accountKey);
        args.putString("extra.account.nickname", nickname);
        // Destroying before initLoader discards any earlier request under this id, so the new args
        // are used; initLoader alone would reuse an existing loader. getDetails, logout and
        // modifyPortrait follow the same pattern.
        getLoaderManager().destroyLoader(3862);
        getLoaderManager().initLoader(3862, args, mAccountLoaderCallbacks);
        PageTracker.getInstance().onModifyNickname();
    }

    final void getDetails(String accountKey) {
        Bundle args = new Bundle();
        args.putString("extra.account.key", accountKey);
        getLoaderManager().destroyLoader(3860);
        getLoaderManager().initLoader(3860, args, mAccountLoaderCallbacks);
    }

    private void logout(String accountKey) {
        Bundle args = new Bundle();
        args.putString("extra.account.key", accountKey);
        getLoaderManager().destroyLoader(3857);
        getLoaderManager().initLoader(3857, args, mAccountLoaderCallbacks);
        PageTracker.getInstance().onLogout();
    }

    private void logoutConfirm() {
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(AccountDetailsActivity.this, getString(R.string.account_confirm_logout), "logout");
        dialog.setCallback(AccountDetailsActivity.this);
        dialog.show();
    }

    /**
     * Called only from callback() after checking mAccount is non-null; it sends mPicturePath as it
     * was set by onActivityResult.
     */
    private void modifyPortrait() {
        Bundle args = new Bundle();
        args.putString("extra.account.key", mAccount.getAccountKey());
        args.putString("extra.path", mPicturePath);
        getLoaderManager().destroyLoader(3867);
        getLoaderManager().initLoader(3867, args, mAccountLoaderCallbacks);
        PageTracker.getInstance().onModifyPortrait(this);
    }

    private void modifyPortraitConfirm() {
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(AccountDetailsActivity.this, getString(R.string.account_confirm_modify_portrait), "modify_portrait");
        dialog.setCallback(AccountDetailsActivity.this);
        dialog.show();
    }
}
