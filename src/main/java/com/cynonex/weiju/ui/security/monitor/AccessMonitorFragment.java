/*
 * Keeps the apartment's monitors in mList for a grid, filled by MonitorDeviceTask loaders that
 * share one callback. The database load 322 runs first and always chains into the server load 321.
 * Every successful result replaces the whole list. Binding a row fetches its snapshot, and the
 * outcome can switch the device's online state through loader 323 or 324, whose result again
 * replaces the list. Tapping an item opens the detail dialog, whose callback either stores the
 * common monitor id or starts a SIP call. The guide screen starts at most once per fragment
 * instance, when the list first has monitors.
 */
package com.cynonex.weiju.ui.security.monitor;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.MonitorDevice;
import com.cynonex.weiju.guide.MonitorGuideActivity;
import com.cynonex.weiju.net.response.config.SipServerInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.task.MonitorDeviceTask;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.MonitorDetailDialog;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.VoipSession;
import com.cynonex.weiju.voip.ui.MonitorExitReason;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门口监控列表<br />
 * The monitors of the apartment with their snapshots: first from the database (loader 322), then
 * from the server (321). A snapshot that loads marks its monitor online (323), one that fails
 * offline (324). A tap opens MonitorDetailDialog: 84 makes the monitor the one the home page shows
 * ("key.monitor.device.id"), 86 watches it full screen. The first visit shows MonitorGuideActivity.
 */
public class AccessMonitorFragment extends Fragment implements AdapterView.OnItemClickListener,
        DialogCallback {
    public static final String TAG = AccessMonitorFragment.class.getCanonicalName();

    /**
     * Why the last full-screen monitoring ended; the VoIP listeners set it and toast it when the
     * call ends.
     */
    public static MonitorExitReason mMonitorExitReason = MonitorExitReason.NONE;

    /** "extra.monitor.view": 81 lists the monitors in common use, any other value all of them. */
    private static final int MONITOR_VIEW_ALL = 80;

    private GridView mGridView;
    private MonitorAdapter mAdapter;
    /**
     * Shared by the adapter, item clicks and setMonitorList. The list is replaced on every
     * successful load, so a position is valid only until the next one.
     */
    private List<MonitorDevice> mList = new ArrayList<MonitorDevice>();

    /** The monitor whose detail dialog is open. */
    private MonitorDevice mSelectedDevice;

    /** Appended to the snapshot URLs so each list load fetches new snapshots. */
    private long mSnapStamp = 0;

    /** Whether this visit has asked for the guide: the list loads several times per visit. */
    private boolean mGuideAsked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.security_access_monitor_fragment, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.monitorGridView);
        // The empty text shows whenever mList is empty, including before the first load finishes.
        mGridView.setEmptyView(rootView.findViewById(R.id.monitorEmptyTextView));
        mAdapter = new MonitorAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 本地列表先显示，再从服务器同步
        Bundle args = new Bundle();
        // Same flag value as the server load, so both loads ask for the same set of monitors.
        args.putBoolean("extra.monitor.is.incommonuse", false);
        startLoader(322, args);
    }

    private void loadFromServer() {
        Bundle args = new Bundle();
        args.putInt("extra.cursor", 0);
        // Cursor and begin id 0 request the list from its start.
        args.putInt("extra.begin.id", 0);
        args.putBoolean("extra.monitor.is.incommonuse", false);
        startLoader(321, args);
    }

    /**
     * 323 online / 324 offline
     */
    private void updateOnline(MonitorDevice device, boolean isOnline) {
        Bundle args = new Bundle();
        args.putLong("extra.monitor.id", device.getMonitorId());
        // The returned devices replace the whole grid, so status changes ask for the full view to
        // keep every monitor listed.
        args.putInt("extra.monitor.view", MONITOR_VIEW_ALL);
        startLoader(isOnline ? 323 : 324, args);
    }

    private void startLoader(int id, Bundle args) {
        if (getActivity() != null) {
            // Destroying first makes initLoader build a new loader with these arguments instead of
            // returning the existing one. When detached, nothing starts.
            getActivity().getLoaderManager().destroyLoader(id);
            getActivity().getLoaderManager().initLoader(id, args, mLoaderCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new MonitorDeviceTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // A result arriving after detach is dropped. For 322, the server load then never
            // starts.
            if (getActivity() == null) {
                return;
            }
            // Freed so the same id can be started again later.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            MonitorDeviceTask task = (MonitorDeviceTask) loader;
            if (result.isValid()) {
                // Status loads 323 and 324 pass false, so the snapshot stamp and URLs stay the
                // same. Every other successful load takes a new stamp.
                setMonitorList(task.monitorDevices, loader.getId() != 323 && loader.getId() != 324);
            } else if (loader.getId() == 321) {
                ToastUtils.show(getActivity(), result.getUserMessage());
            }
            // Runs whether or not the database load succeeded.
            if (loader.getId() == 322) {
                loadFromServer();
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    /**
     * newSnapshots: a list load, whose snapshots are fetched again; an online change keeps the
     * snapshots already asked for.
     */
    private void setMonitorList(List<MonitorDevice> devices, boolean newSnapshots) {
        if (newSnapshots) {
            // A new stamp changes every snapshot URL, so the next bind fetches new snapshots.
            mSnapStamp = TimeUtils.currentMillis();
        }
        mList.clear();
        if (devices != null) {
            mList.addAll(devices);
        }
        mAdapter.notifyDataSetChanged();
        // The guide is offered only once there is a monitor for it to point at.
        if (!mList.isEmpty()) {
            showGuideOnce();
        }
    }

    /**
     * MonitorGuideActivity stores false under "key.monitor.guide." once it has shown; before that
     * the key holds nothing. A visit asks for it once, whichever list load comes first.
     */
    private void showGuideOnce() {
        // Skips only when a flag was stored as false. A missing value lets the guide start.
        if (mGuideAsked
                || Boolean.FALSE.equals(AccountSettings.get(getActivity(), "key.monitor.guide."))) {
            return;
        }
        mGuideAsked = true;
        // Posted so the grid has been laid out and getColumnWidth returns a measured width for the
        // guide.
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MonitorGuideActivity.class);
                    intent.putExtra("ColumnWidth", mGridView.getColumnWidth());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog callback later acts on this field, not on anything held by the dialog.
        mSelectedDevice = mList.get(position);
        // The tag check keeps a second tap from stacking another dialog.
        if (getFragmentManager().findFragmentByTag(MonitorDetailDialog.TAG) == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.cynonex.weiju.monitordevice", mSelectedDevice);
            MonitorDetailDialog dialog = MonitorDetailDialog.newInstance(bundle);
            dialog.setCallback(this);
            dialog.show(getFragmentManager(), MonitorDetailDialog.TAG);
        }
    }

    @Override
    public void callback(View view, int what, Object tag) {
        // Ignores callbacks that arrive with no selection or after the fragment is detached.
        if (mSelectedDevice == null || getActivity() == null) {
            return;
        }
        switch (what) {
        case 84:
            // 设为常用监控：首页显示该监控
            AccountSettings.put(getActivity(), "key.monitor.device.id",
                    Long.valueOf(mSelectedDevice.getMonitorId()));
            ToastUtils.show(getActivity(), R.string.security_monitor_set_common_success);
            // Rebinds the rows so the common label moves to the monitor just chosen.
            mAdapter.notifyDataSetChanged();
            break;
        case 86:
            startMonitorFullscreen(mSelectedDevice);
            break;
        default:
            break;
        }
    }

    /**
     * Like the home page's monitor: while SIP is not registered, the tap only starts the
     * registration; otherwise the monitor's SIP number is dialled and the connecting dialog (326)
     * shows until the call connects.
     */
    private void startMonitorFullscreen(MonitorDevice device) {
        // The checks run in order: registration, then online state, then a SIP number. The first
        // that fails decides the message.
        if (CallManager.getInstance().getRegistrationState() != CynonexVoipCore.RegistrationState.RegistrationOk) {
            ToastUtils.show(getActivity(), R.string.call_incall_prompt_no_registered);

            SipServerInfo sipInfo = ServerConfigLoader.getSipServerInfo(getActivity());
            ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(getActivity());
            // Without SIP server settings or a current apartment, only the toast is shown and no
            // registration starts.
            if (sipInfo != null && apartmentInfo != null) {
                VoipSession.getInstance().startCall(sipInfo.getHost(), apartmentInfo.getApartmentId(),
                        sipInfo.getPort(), sipInfo.getUsername(), sipInfo.getPassword());
            }
        } else if (!device.isOnline()) {
            ToastUtils.show(getActivity(), R.string.security_monitor_device_offline);
        } else if (!TextUtils.isEmpty(device.getSipNumber())) {
            // Reset before dialling so a reason left from an earlier call is not reported for this
            // one.
            mMonitorExitReason = MonitorExitReason.NONE;
            // The connecting dialog shows only when dial reports that the call started.
            if (CallManager.getInstance().dial(device.getSipNumber(), device.getName())) {
                LoaderUtils.showLoading(getActivity(), 326,
                        getResources().getString(R.string.security_monitor_connecting));
            }
        } else {
            ToastUtils.show(getActivity(), R.string.security_monitor_device_info_get_error);
        }
    }

    class MonitorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MonitorDevice getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow a monitor across list loads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.security_access_monitor_item,
                        parent, false);
            }
            final MonitorDevice device = mList.get(position);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
            ImageView statusImageView = (ImageView) view.findViewById(R.id.statusImageView);
            TextView localTextView = (TextView) view.findViewById(R.id.localTextView);
            TextView commonTextView = (TextView) view.findViewById(R.id.commonTextView);

            localTextView.setText(device.getName());
            statusImageView.setImageResource(device.isOnline() ? R.drawable.ic_online_big
                    : R.drawable.ic_offline_big);
            // The common id is read again for each row, and only the matching monitor shows the
            // label.
            long commonId = (Long) AccountSettings.get(getActivity(), "key.monitor.device.id");
            commonTextView.setVisibility(device.getMonitorId() == commonId ? View.VISIBLE : View.GONE);

            // A snapshot that comes is taken for the monitor being online, one that fails for it
            // being offline; only a change is stored. Without a snapshot URL nothing is known.
            if (TextUtils.isEmpty(device.getSnapUrl())) {
                // With no URL, the icon is cleared to the loader's default for this type, and the
                // listener that sets online state is not attached.
                ImageLoader2.display(null, iconImageView, ImageLoader2.ImageType.MONITOR_SANP);
                return view;
            }
            // The stamp is appended as a query, so each list load yields a new URL and a fresh
            // snapshot rather than the earlier image.
            ImageLoader2.display(device.getSnapUrl() + "?" + mSnapStamp, iconImageView,
                    ImageLoader2.ImageType.MONITOR_SANP, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                            // device is the object bound at this call. A later status load
                            // replaces the list, so this only starts loader 323 when that object
                            // still reads offline.
                            if (!device.isOnline()) {
                                updateOnline(device, true);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                            // Mirrors the success branch: loader 324 starts only when the bound
                            // device still reads online.
                            if (device.isOnline()) {
                                updateOnline(device, false);
                            }
                        }
                    }, true);
            return view;
        }
    }
}
