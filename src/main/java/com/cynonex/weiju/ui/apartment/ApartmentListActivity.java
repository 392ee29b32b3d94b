/*
 * Two lists back the screen, mUsers for bound apartments and mApartments for the apartments the
 * devices serve. Each is replaced only by its own loaders' results and drawn by one adapter that
 * numbers the rows in order: bound apartments, then a title, then served apartments. Switch and
 * unbind each remember their chosen row in a field, because the dialog callback and the loader
 * result that follow receive no row. Every loader result ends by refreshing the list. A loader id
 * is destroyed before each start, so the same id can run again with new arguments.
 */
package com.cynonex.weiju.ui.apartment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.Apartment;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AccountSyncTask;
import com.cynonex.weiju.task.DeviceTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The apartments bound to this account (one per door device, with the member's phone) and, below
 * them, the apartments the door devices serve. The stored lists show first (DeviceTask 3877
 * members, 3883 apartments), then the members synced from the server (3876). A tap on a bound
 * apartment makes it the current one: the account syncs again with its door device (AccountSyncTask
 * 3856, as MainActivity does for a scanned device), which stores it as current at the server and
 * here, then MainActivity.ACTION_CHANGE_APARTMENT makes the home screen load its data. A long tap
 * asks to unbind it (confirm "unbind", 3874).
 */
public class ApartmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DialogCallback {

    /**
     * Replaced as a whole when a member load returns a list; kept as it was when the task returns
     * none.
     */
    private final List<ApartmentInfo> mUsers = new ArrayList<ApartmentInfo>();
    /**
     * Replaced as a whole by the stored-apartment load (3883).
     */
    private final List<Apartment> mApartments = new ArrayList<Apartment>();
    private ApartmentAdapter mAdapter;
    /**
     * Set by a long tap and read when the confirm dialog answers; it is not cleared afterwards.
     */
    private ApartmentInfo mUnbindItem;
    /**
     * Read only when the switch result arrives, to name the apartment in the toast.
     */
    private ApartmentInfo mSwitchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apartment_list_title);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.emptyTextView));
        mAdapter = new ApartmentAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The two stored reads run without a spinner; only the server sync (3876) shows one (see
        // startLoader).
        startLoader(3877, null);
        startLoader(3883, null);
        startLoader(3876, new Bundle());
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_apartment_list;
    }

    /** The name an apartment is shown by: its name, else its address. */
    static String nameOf(ApartmentInfo apartment) {
        // If the name is null or empty the address is shown; for example, name "" and address "5
        // Elm Rd" shows "5 Elm Rd".
        return TextUtils.isEmpty(apartment.getName()) ? apartment.getAddress() : apartment.getName();
    }

    private boolean isCurrent(ApartmentInfo apartment) {
        ApartmentInfo current = AccountSettings.getCurrentApartment(this);
        // Matched by device id alone. TextUtils.equals also counts two null ids as equal.
        return current != null && TextUtils.equals(current.getDeviceId(), apartment.getDeviceId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        // Tapping the apartment that is already current starts no sync.
        if (item instanceof ApartmentInfo && !isCurrent((ApartmentInfo) item)) {
            switchApartment((ApartmentInfo) item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        // Returning false leaves long taps on the title row and served-apartment rows unconsumed.
        if (!(item instanceof ApartmentInfo)) {
            return false;
        }
        // Stored before the dialog opens, because the callback receives only the dialog's tag and
        // button.
        mUnbindItem = (ApartmentInfo) item;
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(this,
                getString(R.string.apartment_confirm_unbind, nameOf(mUnbindItem)), ConfirmDialog.UNBIND);
        dialog.setCallback(this);
        dialog.show();
        return true;
    }

    @Override
    public void callback(View source, int what, Object tag) {
        // Button 265 of the "unbind" confirm dialog is the only answer that unbinds.
        if (ConfirmDialog.UNBIND.equals(tag) && what == 265 && mUnbindItem != null) {
            Bundle args = new Bundle();
            args.putString("extra.device.id", mUnbindItem.getDeviceId());
            startLoader(3874, args);
        }
    }

    /** Makes the bound apartment the current one (see the class comment). */
    final void switchApartment(ApartmentInfo apartment) {
        mSwitchItem = apartment;
        startLoader(3856, switchArgs(this, apartment.getDeviceId()));
    }

    /** The arguments of AccountSyncTask 3856 that make the device's apartment the current one. */
    static Bundle switchArgs(Context context, String deviceId) {
        // Without a stored account only the device id goes in. Static so ApartmentAddActivity can
        // build the same arguments after a new bind.
        Bundle args = new Bundle();
        Account account = AccountSettings.getAccount(context);
        if (account != null) {
            args.putString("extra.account.key", account.getAccountKey());
            args.putString("extra.account.token", account.getToken());
            args.putString("extra.account.phonenum", account.getPhoneNumber());
        }
        args.putString("extra.device.id", deviceId);
        return args;
    }

    /** After a 3856 sync: VoIP registers for the new current apartment, the home screen reloads. */
    static void onApartmentSwitched(Context context) {
        WeijuApplication.getInstance().refreshUserSession();
        context.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_APARTMENT));
    }

    private void startLoader(int id, Bundle args) {
        // Only the server sync, unbind and switch show a spinner. hideLoading still runs for every
        // id when its result arrives.
        if (id == 3876 || id == 3874 || id == 3856) {
            LoaderUtils.showLoading(this, id);
        }
        // initLoader would otherwise reuse a finished loader of the same id and its old arguments.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, mDeviceLoaderCallbacks);
    }

    // loader ids: 3877 stored members, 3876 members from the server, 3883 stored apartments,
    // 3874 unbind, 3856 switch (AccountSyncTask)
    private LoaderManager.LoaderCallbacks<ServiceException> mDeviceLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            if (id == 3856) {
                return new AccountSyncTask(ApartmentListActivity.this, args);
            }
            return new DeviceTask(ApartmentListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Frees the id, so a later action can start it again.
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            switch (loader.getId()) {
                case 3877:
                case 3876: {
                    DeviceTask task = (DeviceTask) loader;
                    // 3876 also reads the stored members back when the server fails.
                    if (task.userList != null) {
                        // The list is cleared before refilling, so rows for members no longer
                        // returned disappear.
                        mUsers.clear();
                        mUsers.addAll(task.userList);
                    }
                    // An error is shown even when stored members were loaded, and those members
                    // stay in the list.
                    if (!data.isValid()) {
                        ToastUtils.show(ApartmentListActivity.this, data.getUserMessage());
                    }
                    break;
                }
                case 3883: {
                    DeviceTask task = (DeviceTask) loader;
                    // A missing apartment list keeps the previous rows and shows no error.
                    if (task.apartmentList != null) {
                        mApartments.clear();
                        mApartments.addAll(task.apartmentList);
                    }
                    break;
                }
                case 3856:
                    if (data.isValid()) {
                        onApartmentSwitched(ApartmentListActivity.this);
                        ToastUtils.show(ApartmentListActivity.this,
                                getString(R.string.apartment_list_switched, nameOf(mSwitchItem)));
                        // The sync keeps only the current apartment stored: the list is synced again.
                        startLoader(3876, new Bundle());
                    } else {
                        ToastUtils.show(ApartmentListActivity.this, data.getUserMessage());
                    }
                    break;
                case 3874:
                    if (data.isValid()) {
                        ToastUtils.show(ApartmentListActivity.this, R.string.apartment_unbind_success);
                        // Unbinding the current apartment leaves none: the home screen shows that.
                        if (AccountSettings.getCurrentApartment(ApartmentListActivity.this) == null) {
                            sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_APARTMENT));
                        }
                        // Only the stored members are read back after an unbind; the server is not
                        // asked again.
                        startLoader(3877, null);
                    } else {
                        ToastUtils.show(ApartmentListActivity.this, data.getUserMessage());
                    }
                    break;
                default:
                    break;
            }
            // Runs after every result, valid or not. The "current" label is read at draw time, so
            // it moves to the new row after a switch.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    /** Rows: the bound apartments, then a title and the apartments the door devices serve. */
    private class ApartmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The title row exists only when there are served apartments. For example, 2 bound and
            // 3 served give 2 + 3 + 1 = 6 rows; 2 bound and none served give 2.
            return mUsers.size() + (mApartments.isEmpty() ? 0 : mApartments.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            if (position < mUsers.size()) {
                return mUsers.get(position);
            }
            position -= mUsers.size();
            // The title row has no item (null). For example, with 2 bound apartments, position 2
            // is the title and position 3 is the first served apartment.
            return position == 0 ? null : mApartments.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only bound-apartment rows can be tapped or selected; the title and served-apartment
            // rows cannot.
            return position < mUsers.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // All three row kinds share one layout. Each branch below sets all three texts, so a
            // recycled row never keeps text from another kind.
            if (convertView == null) {
                convertView = LayoutInflater.from(ApartmentListActivity.this)
                        .inflate(R.layout.apartment_list_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.nameTextView);
            TextView address = (TextView) convertView.findViewById(R.id.addressTextView);
            TextView state = (TextView) convertView.findViewById(R.id.stateTextView);

            Object item = getItem(position);
            if (item instanceof ApartmentInfo) {
                ApartmentInfo user = (ApartmentInfo) item;
                name.setText(nameOf(user));
                // A bound row shows its address and phone when both are set ("5 Elm Rd  555"), and
                // only the one that is set otherwise.
                address.setText(TextUtils.isEmpty(user.getPhone()) ? user.getAddress()
                        : TextUtils.isEmpty(user.getAddress()) ? user.getPhone()
                        : user.getAddress() + "  " + user.getPhone());
                state.setText(isCurrent(user) ? getString(R.string.apartment_list_current) : "");
            } else if (item instanceof Apartment) {
                Apartment apartment = (Apartment) item;
                name.setText(apartment.getName());
                address.setText(apartment.getAddress());
                // The state column of a served apartment shows its code instead of the current
                // label.
                state.setText(apartment.getCode());
            } else {
                name.setText(R.string.apartment_list_apartments);
                address.setText("");
                state.setText("");
            }
            // An empty address line is hidden. This always applies to the title row, which sets
            // the address to "".
            address.setVisibility(TextUtils.isEmpty(address.getText()) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
