/*
 * Shows the discovery menu and runs the elevator-call flow. Menu items come from a DiscoveryPage
 * loader (id 514) and are pushed into DiscoveryListAdapter. Tapping an item opens the matching
 * activity, or an ElevatorDialog for the elevator item. Confirming the dialog starts loader 290 to
 * call the elevator; its success starts loader 289 for elevator state, which reloads about a
 * second after each successful result while the stored flag key.elevator.called stays true. A
 * broadcast receiver registered in onCreate watches for elevator updates; when the elevator
 * reaches the account's floor it plays a sound, vibrates and clears the flag, which ends the
 * polling.
 */
package com.cynonex.weiju.ui.homepage.discovery;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.DiscoveryPage;
import com.cynonex.weiju.task.ElevatorTipPage;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.ElevatorDialog;
import com.cynonex.weiju.ui.discovery.face.FaceAddActivity;
import com.cynonex.weiju.ui.discovery.invitation.InvitationListActivity;
import com.cynonex.weiju.ui.discovery.jinboelevator.JinboElevatorActivity;
import com.cynonex.weiju.ui.discovery.photofamily.PhotoFamilyActivity;
import com.cynonex.weiju.ui.discovery.photosquare.PhotoSquareActivity;
import com.cynonex.weiju.ui.homepage.HomepageBaseFragment;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Acts as its own list click listener and as the DialogCallback handed to ElevatorDialog, so
 * dialog confirmations arrive in callback().
 */
public class DiscoveryFragment extends HomepageBaseFragment implements AdapterView.OnItemClickListener, DialogCallback {

    public static final String TAG = DiscoveryFragment.class.getCanonicalName();

    ListView mListView;
    DiscoveryListAdapter mAdapter;
    private TopTipBar mNewMsgTipBar;

    /**
     * Holds the most recently shown dialog, which may since have been detached, so every use first
     * checks isAdded().
     */
    ElevatorDialog mElevatorDialog;

    /**
     * Created on the first arrival and then reused for later arrivals; released and set back to
     * null in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    private BroadcastReceiver mUIReceiver;

    // Loader ids: 289 elevator state list, 290 call elevator, 513/514 discovery list
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Both elevator ids build an ElevatorTipPage from the given bundle; any id not listed
            // here gets a null loader.
            if (id == 290) {
                return new ElevatorTipPage(getActivity(), args);
            } else if (id == 289) {
                return new ElevatorTipPage(getActivity(), args);
            } else if (id == 513 || id == 514) {
                return new DiscoveryPage(getActivity(), args);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Destroys the finished loader before handling its result, so the next initLoader with
            // the same id creates a fresh load instead of re-delivering this cached result.
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
            case 289:
                if (result.isValid()) {
                    Logger2.debug(TAG, "GET_ELEVATOR_LIST success.");
                    // The polling loop continues only while the flag is still true when a result
                    // arrives. Clearing it elsewhere (on arrival, in onStop, on an unsupported
                    // result) stops the next reload from being scheduled.
                    if ((boolean) AccountSettings.get(getActivity(), "key.elevator.called")) {
                        // Waits 1000 ms before the next state request; the view's handler is used
                        // to run it on the UI thread.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadElevatorList();
                            }
                        }, 1000);
                    }
                } else {
                    Logger2.debug(TAG, "GET_ELEVATOR_LIST failed.");
                    // An unsupported result clears the flag and closes the dialog, but only when
                    // the dialog is attached and the activity is in the foreground. Any other
                    // failure leaves the flag set, yet schedules no further reload, because
                    // rescheduling happens only on success.
                    if (result.getCode() == ServiceException.SysErrorCode.EVEL_NO_SUPPORT) {
                        AccountSettings.put(getActivity(), "key.elevator.called", false);
                        if (null != mElevatorDialog && mElevatorDialog.isAdded()
                                && !ActivityHelper.isInBackground(getActivity())) {
                            mElevatorDialog.setBiddingView(false);
                            mElevatorDialog.dismiss();
                        }
                        ToastUtils.show(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.discovery_elevator_success));
                    }
                }
                break;
            case 290:
                // A successful call marks the elevator as called and starts the first state load.
                // A failure clears the flag and shows the server's user message.
                if (result.isValid()) {
                    AccountSettings.put(getActivity(), "key.elevator.called", true);
                    loadElevatorList();
                    Logger2.debug(TAG, "CALL_ELEVATOR success.");
                } else {
                    AccountSettings.put(getActivity(), "key.elevator.called", false);
                    ToastUtils.show(
                            getActivity(),
                            result.getUserMessage());
                }
                // The dialog's bidding view mirrors the call result: shown on success, hidden on
                // failure.
                if (null != mElevatorDialog && mElevatorDialog.isAdded()) {
                    mElevatorDialog.setBiddingView(result.isValid());
                }
                break;
            case 513:
            case 514:
                DiscoveryPage discoveryPage = (DiscoveryPage) loader;
                // A null menu list keeps whatever the adapter already holds, but the list is still
                // asked to redraw.
                if (discoveryPage.menuItems != null) {
                    mAdapter.setList(discoveryPage.menuItems);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Arguments are set to an empty bundle, so getArguments() is non-null for this fragment.
     */
    public static DiscoveryFragment newInstance() {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate rather than onCreateView, so it and its items outlive
        // view recreation. The receiver is likewise registered once per fragment instance.
        mAdapter = new DiscoveryListAdapter(getActivity());
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.homepage_discovery, null);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        mNewMsgTipBar = (TopTipBar) rootView.findViewById(R.id.tip_bar);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        View footerView = inflater.inflate(R.layout.homepage_discovery_listview_footer, null);
        TextView footTextView = (TextView) footerView.findViewById(R.id.footTextView);
        footTextView.setTypeface(FontUtils.getTypeface(FontUtils.FONT_DEFAULT));
        // The footer is added only for the release build type, and as non-selectable with no data,
        // so it takes no item clicks.
        if ("release".equals(com.cynonex.weiju.AppConfig.BUILD_TYPE)) {
            mListView.addFooterView(footerView, null, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load of the menu list once the activity exists, since loadDiscoveryList does
        // nothing while getActivity() is null.
        loadDiscoveryList();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Leaving the screen clears the called flag and destroys both elevator loaders, dropping
        // pending results and ending the 289 polling chain.
        if (null != getActivity()) {
            AccountSettings.put(getActivity(), "key.elevator.called", false);
            getActivity().getLoaderManager().destroyLoader(290);
            getActivity().getLoaderManager().destroyLoader(289);
            Logger2.debug(TAG, "onStop");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any elevator dialog still attached is closed when the fragment resumes, so it does not
        // reappear after returning to the screen.
        if (null != mElevatorDialog && mElevatorDialog.isAdded()) {
            mElevatorDialog.dismiss();
        }
    }

    @Override
    public String getTAG() {

        return TAG;
    }

    @Override
    public void loadDataAfterLogin() {
        super.loadDataAfterLogin();

        // Reloads the menu after login, since its content comes from the DiscoveryPage loader.
        loadDiscoveryList();
    }

    private void registerReceiver() {
        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ElevatorTipPage.UPDATE_ACTION);
        filter.addAction(ElevatorTipPage.STOP_ACTION);
        // The same receiver handles both actions: UPDATE_ACTION for elevator positions and
        // STOP_ACTION to hide the tip bar count.
        getActivity().registerReceiver(mUIReceiver, filter);
    }

    private void unregisterReceiver() {

        getActivity().unregisterReceiver(mUIReceiver);
    }

    class UIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores updates once the fragment is detached, since every step below needs the
            // activity.
            if (intent.getAction().equals(ElevatorTipPage.UPDATE_ACTION)) {
                if (getActivity() == null) {
                    return;
                }

                int direction;
                String currentFloor;

                intent.getExtras().getString("extra.elevator_item_name");
                // Direction and current floor are compared with the logged-in account's floor to
                // detect arrival.
                direction = intent.getExtras().getInt("extra.elevator_item_direction");
                currentFloor = intent.getExtras().getString("extra.elevator_item_curfloor");

                String curFloor = AccountSettings.getAccount(getActivity()).getFloor();
                // Example: account floor "12" with extras curfloor "12" and direction 0 triggers
                // the arrival handling. Floor "12" with direction 1, or floor "11", falls through
                // to the direction switch.
                if (curFloor.equals(currentFloor) && direction == 0) {
                    // Elevator has arrived at the user's floor: play a sound and vibrate
                    if (mMediaPlayer == null) {
                        // The sound asset is opened through an AssetFileDescriptor, so the player
                        // needs its start offset and length within the package file. It plays on
                        // the ring stream, once.
                        mMediaPlayer = new MediaPlayer();
                        AssetFileDescriptor afd = null;
                        try {
                            afd = getActivity()
                                    .getAssets().openFd("elevator.mp3");
                            FileDescriptor fd = afd.getFileDescriptor();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            mMediaPlayer.setDataSource(fd, afd.getStartOffset(),
                                    afd.getLength());
                            mMediaPlayer.setLooping(false);
                            mMediaPlayer.prepare();
                        } catch (IllegalArgumentException e) {

                            e.printStackTrace();
                        } catch (SecurityException e) {

                            e.printStackTrace();
                        } catch (IllegalStateException e) {

                            e.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                        } finally {
                            // Closes the asset descriptor whether or not player setup threw.
                            if (afd != null) {
                                try {
                                    afd.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Plays the sound. Later arrivals reuse the same player without preparing it
                    // again.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }

                    if (mVibrator == null) {
                        mVibrator = ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE));
                    }
                    // Vibration pattern: no initial delay, then 1000 ms on; a repeat index of -1
                    // means it plays once.
                    long[] pattern = {
                            0, 1000
                    };
                    mVibrator.vibrate(pattern, -1);

                    String toastMessage = getActivity().getResources().getString(R.string.discovery_elevator_arrived);
                    // Arrival ends the call: the flag is cleared so state polling stops, and the
                    // dialog is closed when it is attached and the app is in the foreground.
                    AccountSettings.put(getActivity(), "key.elevator.called", false);
                    if (null != mElevatorDialog && mElevatorDialog.isAdded()
                            && !ActivityHelper.isInBackground(context)) {
                        mElevatorDialog.setBiddingView(false);
                        mElevatorDialog.dismiss();
                    }
                    ToastUtils.show(
                            getActivity(),
                            toastMessage);
                    // After 3000 ms a STOP_ACTION broadcast is sent, which this same receiver
                    // picks up to hide the tip bar count. It is skipped when the view is already
                    // gone.
                    if (getView() != null) {
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != getActivity()) {
                                    Intent intent = new Intent(ElevatorTipPage.STOP_ACTION);
                                    getActivity().sendBroadcast(intent);
                                }
                            }
                        }, 3000);
                    }
                    // Shows the arrival message in the top tip bar as well as in the toast.
                    mNewMsgTipBar.setError(toastMessage);
                } else {
                    switch (direction) {
                    case 1:

                        break;
                    case 2:

                        break;
                    default:
                        break;
                    }

                }
            } else if (intent.getAction().equals(ElevatorTipPage.STOP_ACTION)) {
                // STOP_ACTION only hides the tip bar count and needs no activity.
                mNewMsgTipBar.hideCount();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tag DiscoveryListAdapter.getView sets on each row.
        MenuItem item = (MenuItem) view.getTag(R.id.tag_first);
        Intent intent = new Intent();
        // A server-provided name becomes the title extra of whichever activity is opened.
        if (!TextUtils.isEmpty(item.getName())) {
            intent.putExtra("com.cynonex.weiju.title", item.getName());
        }
        switch (item.getID()) {
        // URL items open the shared browser, with the URL nested in a bundle under the browser's
        // key.
        case DiscoveryListAdapter.MENU_ID_URL:
            intent.setClass(getActivity(), CommonBrowserActivity.class);
            Bundle data = new Bundle();
            data.putString("com.cynonex.weiju.browser.url", item.getJumpUrl());
            intent.putExtra("com.cynonex.weiju.bundle", data);
            break;
        case DiscoveryListAdapter.MENU_ID_INVITATION:
            // Feature entries return early when isApartmentEmpty() is true, so no activity is
            // started.
            if (isApartmentEmpty()) {
                return;
            }

            intent.setClass(getActivity(), InvitationListActivity.class);

            break;
        case DiscoveryListAdapter.MENU_ID_ELEVATOR:
            if (isApartmentEmpty()) {
                return;
            }

            // The elevator entry starts no activity. It opens the dialog when the network is
            // available, otherwise it shows a network error, and it returns in both cases.
            if (com.cynonex.weiju.utils.NetworkUtils.isNetworkAvailable(getActivity())) {
                // Looks up the dialog tag in the child fragment manager, so repeated taps do not
                // stack a second dialog.
                if (getChildFragmentManager().findFragmentByTag(ElevatorDialog.TAG) == null) {
                    mElevatorDialog = new ElevatorDialog();
                    mElevatorDialog.show(getChildFragmentManager(), ElevatorDialog.TAG);
                    mElevatorDialog.setCallback(this);
                }
                return;
            } else {
                ToastUtils.show(getActivity(), R.string.response_network_error);
                return;
            }

        case DiscoveryListAdapter.MENU_ID_ALBUM:
            if (isApartmentEmpty()) {
                return;
            }

            intent.setClass(getActivity(), PhotoFamilyActivity.class);
            break;
        case DiscoveryListAdapter.MENU_ID_SQUARE:
            if (isApartmentEmpty()) {
                return;
            }

            intent.setClass(getActivity(), PhotoSquareActivity.class);
            break;
        case DiscoveryListAdapter.MENU_ID_FACE:
            if (isApartmentEmpty()) {
                return;
            }
            intent.setClass(getActivity(), FaceAddActivity.class);
            break;
        case DiscoveryListAdapter.MENU_ID_JINBO_ELEVOTOR:
             if (isApartmentEmpty()) {
                 return;
             }
             intent.setClass(getActivity(), JinboElevatorActivity.class);
            break;
        default:
            break;
        }
        // Reached by every entry except the elevator item and early returns; the transition
        // override applies only when enabled in AppConfig.
        getActivity().startActivity(intent);

        if (AppConfig.isTransitionEnabled()) {
            getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    @Override
    public void callback(View view, int id, Object param) {
        switch (id) {
        case 112: // confirm in the elevator dialog
            // Id 112 counts as a confirmation only when the param is the elevator dialog's tag. It
            // sets the flag before the call request, so a success result keeps polling alive.
            if (ElevatorDialog.TAG.equals(param)) {
                AccountSettings.put(getActivity(), "key.elevator.called", true);
                if (null != mElevatorDialog && mElevatorDialog.isAdded()) {
                    mElevatorDialog.setBiddingView(true);
                }
                loadElevatorCall();
                ToastUtils.show(getActivity(), R.string.general_elevator_biding_inprocess);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Destroying id 514 first forces a fresh DiscoveryPage load on every call, including the one
     * after login.
     */
    private void loadDiscoveryList() {
        if (getActivity() != null) {
            getActivity().getLoaderManager().destroyLoader(514);
            Bundle bundle = new Bundle();
            getActivity().getLoaderManager().initLoader(514, bundle, mLoaderCallbacks);
        }
    }

    private void loadElevatorCall() {
        if (getActivity() != null) {
            // The call request always restarts, and each attempt is recorded with PageTracker.
            getActivity().getLoaderManager().destroyLoader(290);
            Bundle bundle = new Bundle();
            getActivity().getLoaderManager().initLoader(290, bundle, mLoaderCallbacks);

            PageTracker.getInstance().trackElevatorCall(getActivity());
        }
    }

    /**
     * Public so it can be triggered outside this class; each call restarts loader 289 with an
     * empty bundle.
     */
    public void loadElevatorList() {
        if (getActivity() != null) {
            getActivity().getLoaderManager().destroyLoader(289);
            Bundle bundle = new Bundle();
            getActivity().getLoaderManager().initLoader(289, bundle, mLoaderCallbacks);
        }
    }
}
