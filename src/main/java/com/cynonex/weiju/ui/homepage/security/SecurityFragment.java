/*
 * Drives the security tab of the homepage. It shows this month's arrived, call and alarm counts,
 * the current defence mode and a monitor device card, and it lets the user open record screens,
 * dial the monitor, change the defence mode or play a wave key sound. Data comes from
 * activity-level loaders, and SecurityLoaderCallbacks writes their results back through
 * setRecordView, setDefenceModeView and setAccessMonitorView. On resume or after login a
 * statistics load runs first, and while the sync flag is set its result starts the arrived, call
 * and alarm record loads one after another. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, reloads counts or redraws the mode when pushes arrive.
 */
package com.cynonex.weiju.ui.homepage.security;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.audio.AudioPlayer;
import com.cynonex.weiju.audio.PlayerCallback;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.MonitorDevice;
import com.cynonex.weiju.net.response.config.SipServerInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.stats.StatEvents;
import com.cynonex.weiju.task.AlarmModeController;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.PasswordDialog;
import com.cynonex.weiju.ui.dialog.WaveAKeyHelpDialog;
import com.cynonex.weiju.ui.homepage.HomepageBaseFragment;
import com.cynonex.weiju.ui.security.RecordActivity;
import com.cynonex.weiju.ui.security.alarm.AlarmRecordFragment;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.cynonex.weiju.ui.security.call.CallRecordFragment;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorActivity;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorFragment;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.VoipSession;

import java.util.Calendar;

public class SecurityFragment extends HomepageBaseFragment implements View.OnClickListener,
		DialogCallback {
	/**
	 * Identifies this fragment to HomepageBaseFragment through getTAG, and prefixes its debug
	 * logs.
	 */
	public static final String TAG = SecurityFragment.class.getCanonicalName();

	/**
	 * The first card is shown while no monitor device is known. The second card is shown when
	 * there is a device: it holds the name and snapshot, plus a highlight view that dials the
	 * device.
	 */
	private View mAccessMonitorView1;
	private View mAccessMonitorView2;
	/**
	 * These views are package-private so that SecurityLoaderCallbacks can hand them back to the
	 * setters when results arrive.
	 */
	View mArrivedView;
	View mCallView;
	View mAlarmView;
	View mDefenceView;

	/**
	 * Animates while the wave key sound plays. WavePlayerCallback restarts its animation when
	 * playback completes or fails.
	 */
	WaveRing mWaveRing;

	// 入口布防模式
	private int mGotoAlarmModeKey = -1;

	/**
	 * Holds the mode last drawn by setDefenceModeView, or -1 when the mode is unknown. The mode
	 * buttons compare against it, so tapping the active mode only shows a toast and does not open
	 * a confirmation.
	 */
	private int mCurrentAlarmModeKey = -1;
	/**
	 * Static, so the font is looked up once when the class loads and is shared by every instance's
	 * count text.
	 */
	protected static Typeface mTypeface = FontUtils.getTypeface(FontUtils.FONT_NORMAL);

	/**
	 * Kept as a field so that a successful disarm result (loader 434 with mode 0) can dismiss it
	 * from SecurityLoaderCallbacks.
	 */
	PasswordDialog mPasswordDialog;

	/**
	 * Attaches an empty argument bundle; no arguments are read back anywhere in the fragment.
	 */
	public static SecurityFragment newInstance() {
		SecurityFragment fragment = new SecurityFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public SecurityFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered and the month window is fixed here at creation. The window is
		// not recomputed on resume.
		initData();
	}

	private void initData() {
		// 注册接收器
		registerReceiver();

		// 得到当前日期的日历
		Calendar calendar = Calendar.getInstance();
		// 当前日期 年/月 获取
		int currentYear = calendar.get(Calendar.YEAR);
		// Converts Calendar's zero-based month to 1..12, the range that the rollover check below
		// assumes.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;

		// 本月1日的秒数
		mStartTime = TimeUtils.toMillis(currentYear, currentMonth, 1, 0, 0, 0) / 1000;

		// 得到当前下月
		int nextMonth = currentMonth + 1;

		int nextYear = currentYear;
		// Example: in December currentMonth is 12, so nextMonth becomes 13 and rolls to January of
		// the next year. The window is then December 1 to January 1.
		if (nextMonth > 12) {
			// 跨年则年份加一,月份为1月
			nextYear++;
			nextMonth = 1;
		}

		// 下月1日的秒数
		mEndTime = TimeUtils.toMillis(nextYear, nextMonth, 1, 0, 0, 0) / 1000;

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * 页面显示时设置刷新标识并刷新数据
	 */
	@Override
	public void onResume() {
		// The flag is set before refreshData, so the next statistics result (loader 21) starts the
		// arrived, call and alarm chain once and then clears the flag.
		super.onResume();
		// 设置刷新同步标识
		AccountSettings.put(getActivity(), "key.refresh.sync", true);
		// 刷新数据
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.homepage_security, null);
		mWaveRing = (WaveRing) rootView.findViewById(R.id.unlockContainer);
		mAccessMonitorView1 = rootView.findViewById(R.id.accessMonitorContainer1);
		mAccessMonitorView2 = rootView.findViewById(R.id.accessMonitorContainer2);

		View monitorTextContainer = mAccessMonitorView2.findViewById(R.id.textContainer);
		View monitorHighlightView = mAccessMonitorView2.findViewById(R.id.highLightView);

		mArrivedView = rootView.findViewById(R.id.arrivedContainer);
		mCallView = rootView.findViewById(R.id.callContainer);
		mAlarmView = rootView.findViewById(R.id.alarmContainer);
		mDefenceView = rootView.findViewById(R.id.defenceContainer);

		TextView athomeTextView = (TextView) mDefenceView.findViewById(R.id.alarmAthomeTextView);
		TextView awayhomeTextView = (TextView) mDefenceView.findViewById(R.id.alarmAwayhomeTextView);
		TextView nightTextView = (TextView) mDefenceView.findViewById(R.id.alarmNightTextView);
		TextView disalarmTextView = (TextView) mDefenceView.findViewById(R.id.alarmDisalarmTextView);

		// onClick dispatches on these tags. The text area of the second monitor card shares 593
		// with the first card, so both open the monitor screen, while the highlight view's 82
		// dials the device instead.
		mAccessMonitorView1.setTag(593);
		monitorTextContainer.setTag(593);
		monitorHighlightView.setTag(82);
		mArrivedView.setTag(594);
		mCallView.setTag(595);
		mAlarmView.setTag(596);
		mDefenceView.setTag(597);

		mWaveRing.setListener(this);
		mAccessMonitorView1.setOnClickListener(this);
		monitorTextContainer.setOnClickListener(this);
		monitorHighlightView.setOnClickListener(this);
		mArrivedView.setOnClickListener(this);
		mCallView.setOnClickListener(this);
		mAlarmView.setOnClickListener(this);
		mDefenceView.setOnClickListener(this);

		// onClick maps 598, 599, 600 and 601 to modes 1, 2, 3 and 0.
		athomeTextView.setTag(598);
		awayhomeTextView.setTag(599);
		nightTextView.setTag(600);
		disalarmTextView.setTag(601);

		athomeTextView.setOnClickListener(this);
		awayhomeTextView.setOnClickListener(this);
		nightTextView.setOnClickListener(this);
		disalarmTextView.setOnClickListener(this);

		// Starts from the empty state (default monitor card, zero counts, hidden mode list) until
		// the loaders report.
		setAccessMonitorView(null);
		setRecordView(mArrivedView, 0, 0);
		setRecordView(mCallView, 0, 0);
		setRecordView(mAlarmView, 0, 0);
		setDefenceModeView(mDefenceView, -1);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. WavePlayerCallback may already have released
		// and nulled the player after an error, which is why the null check follows.
		unregisterReceiver();
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}

	private BroadcastReceiver mUIReceiver;

	/**
	 * Registers on the activity rather than the fragment, so getActivity must be non-null. That
	 * holds in onCreate.
	 */
	private void registerReceiver() {
		mUIReceiver = new UIBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// 新的到访和呼叫
		intentFilter.addAction("Weiju.PUSH.ACTION_UPDATE_ARRIVED");
		intentFilter.addAction("Weiju.PUSH.ACTION_UPDATE_CALL");
		// 布防模式改变
		intentFilter.addAction(AlarmModeController.alarmModeAction);
		getActivity().registerReceiver(mUIReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		getActivity().unregisterReceiver(mUIReceiver);
	}

	class UIBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Arrived pushes run the full chain from loader 18, so call and alarm counts are
			// refreshed after it.
			if (intent.getAction().equals("Weiju.PUSH.ACTION_UPDATE_ARRIVED")) {
				loadArrivedRecord(true);
			} else if (intent.getAction().equals("Weiju.PUSH.ACTION_UPDATE_CALL")) {
				// 延迟3秒读取呼叫记录
				if (mCallView != null) {
					// Posting on mCallView runs the reload on the UI thread after 3000 ms. The
					// null check skips the reload if the view has not been created yet.
					mCallView.postDelayed(new Runnable() {
						public void run() {
							loadCallRecord(true);
						}
					}, 3000);
				}
			} else if (intent.getAction().equals(AlarmModeController.alarmModeAction)) {
				// Defaults to 0 when the broadcast carries no mode extra, and setDefenceModeView
				// draws 0 as disarmed.
				int defenceMode = 0;
				if (intent.getExtras().containsKey("com.cynonex.weiju.current.mode")) {
					defenceMode = (Integer) intent.getExtras().get("com.cynonex.weiju.current.mode");
				}
				setDefenceModeView(mDefenceView, defenceMode);
			}
		}
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public void refreshData() {
		// 未选择住户时清空显示,否则加载统计数据
		if (getActivity() != null) {
			ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(getActivity());
			// With no apartment selected, the screen is reset to the same empty state that
			// onCreateView starts from, and no loader runs.
			if (apartmentInfo == null) {
				setRecordView(mArrivedView, 0, 0);
				setRecordView(mCallView, 0, 0);
				setRecordView(mAlarmView, 0, 0);
				setAccessMonitorView(null);
				setDefenceModeView(mDefenceView, -1);
				return;
			}
			Bundle args = new Bundle();
			// The stored monitor id is cast to Long and unboxed, so the setting must hold a Long
			// value.
			args.putLong("extra.monitor.id",
					(Long) AccountSettings.get(getActivity(), "key.monitor.device.id"));
			args.putLong("extra.time.start", mStartTime);
			args.putLong("extra.time.end", mEndTime);
			// Destroying before initLoader forces a fresh load. initLoader alone would reuse a
			// live loader with id 21 and ignore the new arguments; the same pattern is used for
			// every loader id below.
			getActivity().getLoaderManager().destroyLoader(21);
			getActivity().getLoaderManager().initLoader(21, args, mDataLoaderCallbacks);
		}
	}

	/**
	 * Month window in seconds (toMillis divided by 1000). It is set in initData and passed to the
	 * statistics loader and every record loader.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;

	/**
	 * The device last passed to setAccessMonitorView. startMonitorFullscreenActivity dials it.
	 */
	private MonitorDevice mMonitorDevice = null;
	/**
	 * A single callbacks object serves every loader id this fragment starts, and dispatches on the
	 * id.
	 */
	private LoaderManager.LoaderCallbacks<ServiceException> mDataLoaderCallbacks = new SecurityLoaderCallbacks(this);

	/**
	 * 获取WAVE钥匙资源
	 */
	private void loadAndPlayWave() {

		PageTracker.getInstance().track(StatEvents.SecurityEvent.waveakey_unlock);

		// Both branches request playback once loading ends. If a load is already running, its
		// result will play; otherwise a new load starts.
		if (isLoadingFile) {
			isPlayingAfterLoader = true;
		} else {
			isPlayingAfterLoader = true;
			loadAKeyFile();
		}
	}

	private void loadAKeyFile() {
		// Without an apartment nothing starts, and isLoadingFile stays false.
		ApartmentInfo apartmentinfo = AccountSettings.getCurrentApartment(getActivity());
		if (apartmentinfo != null) {
			isLoadingFile = true;

			Bundle args = new Bundle();
			args.putString("extra.wave.res.devid", apartmentinfo.getDeviceId());
			getActivity().getLoaderManager().destroyLoader(342);
			getActivity().getLoaderManager().initLoader(342, args, mDataLoaderCallbacks);
		}
	}

	/**
	 * Created lazily in playWave and released in onDestroy or after a playback error.
	 */
	AudioPlayer mAudioPlayer = null;

	private PlayerCallback mWavePlayCallback = new WavePlayerCallback(SecurityFragment.this);
	/**
	 * Read by handleWaveAKey to decide whether a finished wave resource load should be played.
	 */
	boolean isPlayingAfterLoader = false;
	/**
	 * True while loader 342 runs. handleWaveAKey clears it when the result arrives.
	 */
	boolean isLoadingFile = false;

	/**
	 * WAVE钥匙播放
	 * 
	 * @param path
	 */
	final void playWave(String path) {
		// The callback is attached only when the player is created, and the player is reused for
		// later paths.
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(null);
			mAudioPlayer.setCallback(mWavePlayCallback);
		}
		// An empty path or URL shows an error toast and does not start the ring animation.
		if (!TextUtils.isEmpty(path)) {
			mAudioPlayer.play(path);
			mWaveRing.startPlayAnimation();
		} else {
			ToastUtils.show(getActivity(), "get resources error!");
		}
	}

	@Override
	public void loadDataAfterLogin() {
		super.loadDataAfterLogin();

		if (getActivity() != null) {
			// Mirrors onResume: the sync flag makes the statistics result that follows also
			// refresh all three record counts.
			AccountSettings.put(getActivity(), "key.refresh.sync", true);
			// 登陆后刷新数据
			refreshData();
		}
	}

	/**
	 * 读取到访记录
	 */
	final void loadArrivedRecord(boolean isSync) {
		// SecurityLoaderCallbacks chains loader 18 to loader 20 and then to loader 19, so one call
		// here refreshes the arrived, call and alarm counts in turn.
		if (getActivity() != null) {
			getActivity().getLoaderManager().destroyLoader(18);
			Bundle args = new Bundle();
			args.putBoolean("extra.sync_server", isSync);
			args.putLong("extra.time.start", mStartTime);
			args.putLong("extra.time.end", mEndTime);

			getActivity().getLoaderManager().initLoader(18, args,
					mDataLoaderCallbacks);
		}
	}

	/**
	 * 读取呼叫记录
	 */
	final void loadCallRecord(boolean isSync) {
		// Starting here (the call push) runs the call load and then the alarm load, not the
		// arrived load.
		if (getActivity() != null) {
			getActivity().getLoaderManager().destroyLoader(20);
			Bundle args = new Bundle();
			args.putBoolean("extra.sync_server", isSync);
			args.putLong("extra.time.start", mStartTime);
			args.putLong("extra.time.end", mEndTime);

			getActivity().getLoaderManager().initLoader(20, args,
					mDataLoaderCallbacks);
		}
	}

	/**
	 * 报警记录
	 */
	final void loadAlarmRecord(boolean isSync) {
		// Last link of the chain: its result only updates the alarm count.
		if (getActivity() != null) {
			getActivity().getLoaderManager().destroyLoader(19);
			Bundle args = new Bundle();
			args.putBoolean("extra.sync_server", isSync);
			args.putLong("extra.time.start", mStartTime);
			args.putLong("extra.time.end", mEndTime);
			getActivity().getLoaderManager().initLoader(19, args,
					mDataLoaderCallbacks);
		}
	}

	/**
	 * Set only when the user taps the defence card. A failed load 433 then shows its error as a
	 * toast; the callbacks clear the flag after every 433 result.
	 */
	boolean mAlarmModeClick = false;

	private void loadAlarmMode() {
		if (getActivity() != null) {
			// When logged out, the mode list is hidden and no request is made.
			if (!WeijuApplication.getInstance().isLoggedIn()) {
				setDefenceModeView(mDefenceView, -1);
			} else {
				getActivity().getLoaderManager().destroyLoader(433);
				Bundle args = new Bundle();
				getActivity().getLoaderManager().initLoader(433, args,
						mDataLoaderCallbacks);
			}
		}
	}

	/**
	 * Always shows the text container and hides the empty one. Example: newCount 0 hides the
	 * badge, 42 shows "42" and 150 shows "99+", while totalCount is printed as it is.
	 */
	protected void setRecordView(View view, long totalCount, long newCount) {
		View textContainerLayout = view.findViewById(R.id.textContainer);
		View emptyContainerLayout = view.findViewById(R.id.emptyContainer);

		TextView unreadTextView = (TextView) view.findViewById(R.id.unreadTextView);
		TextView countTextView = (TextView) view.findViewById(R.id.countTextView);

		textContainerLayout.setVisibility(View.VISIBLE);
		emptyContainerLayout.setVisibility(View.INVISIBLE);

		countTextView.setText("" + totalCount);
		countTextView.setTypeface(mTypeface);

		if (newCount == 0) {
			unreadTextView.setVisibility(View.INVISIBLE);
		} else {
			unreadTextView.setVisibility(View.VISIBLE);
			if (newCount > 99) {
				unreadTextView.setText("99+");
			} else {
				unreadTextView.setText("" + newCount);
			}
		}
	}

	/**
	 * Arming passes an empty password from the confirm callback. Disarming (mode 0) passes the
	 * text from the password dialog.
	 */
	private void setAlarmMode(int alarmModeKey, String password) {
		if (getActivity() != null) {
			getActivity().getLoaderManager().destroyLoader(434);
			Bundle args = new Bundle();
			args.putInt("extra.mode.key", alarmModeKey);
			args.putString("extra.mode.pw", password);
			getActivity().getLoaderManager().initLoader(434, args,
					mDataLoaderCallbacks);
		}
	}

	/**
	 * Records the key even when it matches no label. Mode -1 shows the empty container, which is
	 * tagged 597 so that tapping it reloads the mode. Modes 0 to 3 select exactly one label, and
	 * any other value shows the list with the previous selection left as it was.
	 */
	protected void setDefenceModeView(View view, int alarmModeKey) {
		View headTextView = view.findViewById(R.id.headTextView);
		View alarmModeListLayout = view.findViewById(R.id.alarmModeListLayout);
		View emptyContainerLayout = view.findViewById(R.id.emptyContainer);
		emptyContainerLayout.setTag(597);
		emptyContainerLayout.setOnClickListener(this);
		mCurrentAlarmModeKey = alarmModeKey;
		if (alarmModeKey == -1) {
			headTextView.setVisibility(View.INVISIBLE);
			alarmModeListLayout.setVisibility(View.INVISIBLE);
			emptyContainerLayout.setVisibility(View.VISIBLE);
		} else {
			headTextView.setVisibility(View.VISIBLE);
			alarmModeListLayout.setVisibility(View.VISIBLE);
			emptyContainerLayout.setVisibility(View.INVISIBLE);

			TextView athomeTextView = (TextView) view.findViewById(R.id.alarmAthomeTextView);
			TextView awayhomeTextView = (TextView) view.findViewById(R.id.alarmAwayhomeTextView);
			TextView nightTextView = (TextView) view.findViewById(R.id.alarmNightTextView);
			TextView disalarmTextView = (TextView) view.findViewById(R.id.alarmDisalarmTextView);

			if (alarmModeKey == 0) {
				// 关闭
				Logger2.debug(TAG, "DISALARM");
				disalarmTextView.setSelected(true);
				athomeTextView.setSelected(false);
				awayhomeTextView.setSelected(false);
				nightTextView.setSelected(false);
			} else if (alarmModeKey == 1) {
				disalarmTextView.setSelected(false);
				athomeTextView.setSelected(true);
				awayhomeTextView.setSelected(false);
				nightTextView.setSelected(false);
			} else if (alarmModeKey == 2) {
				disalarmTextView.setSelected(false);
				athomeTextView.setSelected(false);
				awayhomeTextView.setSelected(true);
				nightTextView.setSelected(false);
			} else if (alarmModeKey == 3) {
				disalarmTextView.setSelected(false);
				athomeTextView.setSelected(false);
				awayhomeTextView.setSelected(false);
				nightTextView.setSelected(true);
			}
		}
	}

	protected void setAccessMonitorView(MonitorDevice monitorDevice) {
		// Stored before the null check, so clearing the card also clears the device that a tap
		// would dial.
		mMonitorDevice = monitorDevice;
		if (monitorDevice == null) {
			// 无监控设备时显示默认视图
			mAccessMonitorView1.setVisibility(View.VISIBLE);
			mAccessMonitorView2.setVisibility(View.GONE);
		} else {
			mAccessMonitorView1.setVisibility(View.GONE);
			mAccessMonitorView2.setVisibility(View.VISIBLE);

			ImageView iconImageView = (ImageView) mAccessMonitorView2.findViewById(R.id.iconImageView);
			TextView accessMonitorTextView = (TextView) mAccessMonitorView2.findViewById(R.id.localTextView);

			accessMonitorTextView.setText(monitorDevice.getName());
			// Appending the current time makes the snapshot URL differ on each call, so a loader
			// that caches by URL does not reuse an older image.
			ImageLoader2.display(monitorDevice.getSnapUrl() + "?" + String.valueOf(TimeUtils.currentMillis()), iconImageView,
					ImageLoader2.ImageType.MONITOR_SANP, true);
		}
	}

	private void startMonitorFullscreenActivity() {
		// When not registered, the user gets a prompt and a VoIP session is started with the
		// server settings. No call is dialled in this branch, so the user has to tap again once
		// registration succeeds.
		if (CallManager.getInstance().getRegistrationState() != CynonexVoipCore.RegistrationState.RegistrationOk) {
			ToastUtils.show(getActivity(), R.string.call_incall_prompt_no_registered);

			SipServerInfo sipInfo = ServerConfigLoader.getSipServerInfo(getActivity());
			ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(getActivity());
			if (sipInfo != null && apartmentInfo != null) {
				VoipSession.getInstance().startCall(sipInfo.getHost(), apartmentInfo.getApartmentId(),
						sipInfo.getPort(), sipInfo.getUsername(), sipInfo.getPassword());
			}
		} else {
			// Dialling needs a known, online device with a SIP number. The loading indicator (id
			// 326) is shown only when dial reports that the call was started.
			if (mMonitorDevice == null || !mMonitorDevice.isOnline()) {
				ToastUtils.show(getActivity(), R.string.security_monitor_device_offline);
				return;
			}
			if (mMonitorDevice != null && !TextUtils.isEmpty(mMonitorDevice.getSipNumber())) {
				String mNumber = mMonitorDevice.getSipNumber();
				Logger2.debug(TAG, "monitor num : " + mNumber);

				// 建立与监控设备的通话
				if (CallManager.getInstance().dial(mNumber, mMonitorDevice.getName())) {
					LoaderUtils.showLoading(getActivity(), 326,
							getResources().getString(R.string.security_monitor_connecting));
				}
			} else {
				ToastUtils.show(getActivity(), R.string.security_monitor_device_info_get_error);
			}
		}
	}

	private void startSubActivity(String fragmentName, Class<?> cls, Bundle args) {
		Intent intent = new Intent(getActivity(), cls);
		// The fragment name tells the host activity which screen to show; the activity class alone
		// does not.
		intent.putExtra("com.cynonex.weiju.fragment", fragmentName);
		if (args != null) {
			intent.putExtras(args);
		}
		getActivity().startActivity(intent);
		if (AppConfig.isTransitionEnabled())
			getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
	}

	@Override
	public void onClick(View v) {

		// Every tagged view except the help button (603) first requires a selected apartment.
		switch ((Integer) v.getTag()) {
		case 595:
			if (!isApartmentEmpty())
				startSubActivity(CallRecordFragment.TAG, RecordActivity.class, null);
			break;
		case 596:
			if (!isApartmentEmpty())
				startSubActivity(AlarmRecordFragment.TAG, RecordActivity.class, null);
			break;
		case 593:
			if (!isApartmentEmpty())
				startSubActivity(AccessMonitorFragment.TAG, AccessMonitorActivity.class,
						null);
			break;
		case 82:
			if (!isApartmentEmpty())
				startMonitorFullscreenActivity();
			break;
		case 594:
			if (!isApartmentEmpty())
				startSubActivity(ArrivedRecordFragment.TAG, RecordActivity.class, null);
			break;
		case 597:
			if (!isApartmentEmpty()) {
				mAlarmModeClick = true;
				loadAlarmMode();
			}
			break;
		case 602:
			if (!isApartmentEmpty())
				loadAndPlayWave();
			break;
		case 603:
			// Checking for an existing dialog with the tag stops repeated taps from stacking
			// several help dialogs.
			if (getFragmentManager().findFragmentByTag("tag.immediately") == null) {
				waveAKeyHelpDialog = WaveAKeyHelpDialog.build();
				waveAKeyHelpDialog.show(getFragmentManager(), "tag.immediately");
			}
			break;
		case 598:
			if (!isApartmentEmpty()) {
				// An already active mode only shows a toast. Otherwise a confirm dialog opens and
				// the target mode is remembered, so that callback can apply it once the dialog
				// answers.
				if (mCurrentAlarmModeKey == 1) {
					String prompt = String.format(
							getString(R.string.security_alarm_already_in_mode),
							getString(R.string.security_alarm_at_home_mode));
					ToastUtils.show(getActivity(), prompt);
				} else {
					String message = String.format(
							getString(R.string.common_confirm_set_alarm_mode),
							getString(R.string.security_alarm_at_home_mode));
					ConfirmDialog confirmDialog = DialogUtils.createConfirmDialog(
							getActivity(), message, "set_alarm_mode");
					confirmDialog.setCallback(this);
					confirmDialog.show();
					mGotoAlarmModeKey = 1;
					PageTracker.getInstance().track(StatEvents.AlarmEvent.set_athome);
				}
			}
			break;
		case 599:
			if (!isApartmentEmpty()) {
				if (mCurrentAlarmModeKey == 2) {
					String prompt = String.format(
							getString(R.string.security_alarm_already_in_mode),
							getString(R.string.security_alarm_away_home_mode));
					ToastUtils.show(getActivity(), prompt);
				} else {
					String message = String.format(
							getString(R.string.common_confirm_set_alarm_mode),
							getString(R.string.security_alarm_away_home_mode));
					ConfirmDialog confirmDialog = DialogUtils.createConfirmDialog(
							getActivity(), message, "set_alarm_mode");
					confirmDialog.setCallback(this);
					confirmDialog.show();
					mGotoAlarmModeKey = 2;
					PageTracker.getInstance().track(StatEvents.AlarmEvent.set_awayhome);
				}
			}
			break;
		case 600:
			if (!isApartmentEmpty()) {
				if (mCurrentAlarmModeKey == 3) {
					String prompt = String.format(getString(R.string.security_alarm_already_in_mode),
							getString(R.string.security_alarm_night_mode));
					ToastUtils.show(getActivity(), prompt);
				} else {
					String message = String.format(
							getString(R.string.common_confirm_set_alarm_mode),
							getString(R.string.security_alarm_night_mode));
					ConfirmDialog confirmDialog = DialogUtils.createConfirmDialog(
							getActivity(), message, "set_alarm_mode");
					confirmDialog.setCallback(this);
					confirmDialog.show();
					mGotoAlarmModeKey = 3;
					PageTracker.getInstance().track(StatEvents.AlarmEvent.set_night);
				}
			}
			break;
		case 601:
			if (!isApartmentEmpty()) {
				// An already disarmed mode just repeats the success toast. Otherwise the password
				// dialog collects the code that callback passes to setAlarmMode with mode 0.
				if (mCurrentAlarmModeKey == 0) {
					ToastUtils.show(getActivity(), R.string.security_alarm_disalarm_success);
				} else {
					mPasswordDialog = new PasswordDialog();
					mPasswordDialog.show(getChildFragmentManager(), PasswordDialog.TAG);
					mPasswordDialog.setCallback(this);
					PageTracker.getInstance().track(StatEvents.AlarmEvent.set_off);
				}
			}
			break;
		}

	}

	private WaveAKeyHelpDialog waveAKeyHelpDialog;

	@Override
	public void callback(View view, int what, Object tag) {
		switch (what) {
		case 265: {
			// The confirm dialogs were created with the tag "set_alarm_mode", so code 265 with
			// that tag applies the pending mode. -1 means no mode button has been chosen yet.
			if ("set_alarm_mode".equals(tag) && mGotoAlarmModeKey != -1) {
				setAlarmMode(mGotoAlarmModeKey, "");
			}
			break;
		}
		case 304: {
			if (PasswordDialog.TAG.equals(tag)) {
				// The password dialog delivers the entered text in the view's R.id.tag_first tag.
				setAlarmMode(0, (String) view.getTag(R.id.tag_first));
			}
			break;
		}
		default:
			break;
		}
	}
}
