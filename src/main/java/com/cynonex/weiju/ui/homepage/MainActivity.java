/*
 * Runs the home screen: a three-page ViewPager of security, life and discovery fragments, kept in
 * step with a bottom tab host and a left drawer menu, plus the app's startup work. onCreate builds
 * the views, the fragments and the pager, then either starts an account-sync loader or loads data
 * straight away, and also starts version-check and advertisement loaders. Account-sync results and
 * the broadcast receiver's reload actions both lead to loadDataAfterLogin, which refreshes the
 * action bar, each fragment and the menu. mCurrentTabItem is shared state: page selection,
 * onResume and onPause all read it to pair page-tracking start and end events. The
 * connection-status service and the call manager are set up in onCreate and stopped or released in
 * onDestroy.
 */
package com.cynonex.weiju.ui.homepage;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.ConnectStatusService;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.album.QiNiuService;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.AccountSyncTask;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.task.StartupAdTask;
import com.cynonex.weiju.task.UnlockTask;
import com.cynonex.weiju.task.VersionCheckTask;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.stats.ClearTarget;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.push.PushCenter;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.activity.LifeCycleActivity;
import com.cynonex.weiju.ui.activity.WeijuCaptureActivity;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.SimplePromptDialog;
import com.cynonex.weiju.ui.homepage.discovery.DiscoveryFragment;
import com.cynonex.weiju.ui.homepage.life.LifeFragment;
import com.cynonex.weiju.ui.homepage.security.SecurityFragment;
import com.cynonex.weiju.ui.life.bulletin.BulletinActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinListFragment;
import com.cynonex.weiju.ui.life.repair.RepairActivity;
import com.cynonex.weiju.ui.life.repair.RepairDetailFragment;
import com.cynonex.weiju.ui.security.RecordActivity;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.cynonex.weiju.ui.security.call.CallRecordFragment;
import com.cynonex.weiju.ui.widget.MainActionbar;
import com.cynonex.weiju.ui.widget.MainTabhost;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.UrlUtils;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;

import java.util.ArrayList;

public class MainActivity extends LifeCycleActivity implements View.OnClickListener, DialogCallback{

	/**
	 * Built from WeijuApplication's canonical name rather than this class's. Senders must use this
	 * exact string for the receiver to match it and rerun loadDataAfterLogin.
	 */
	public static final String ACTION_CHANGE_APARTMENT = WeijuApplication.class.getCanonicalName() + ".CHANGE_APARTMENT";
	public static final String TAG = "weiju_"+MainActivity.class.getCanonicalName();
	/**
	 * These constants are also the ViewPager page indexes, so they must match the order in which
	 * initData adds the fragments.
	 */
	public static final int TAB_ITEM_SECURITY = 0;
	public static final int TAB_ITEM_LIFE = 1;
	public static final int TAB_ITEM_DISCOVER = 2;

	private MainTabhost mTabhost;
	private MainActionbar mActionbar;
	private ViewPager mViewPager;
	private HomepagePagerAdapter mPagerAdapter;
	private ArrayList<HomepageBaseFragment> mFragmentList;
	private BroadcastReceiver mUIReceiver;
	private MenuFragment mMenuFragment;
	private Intent mConnectStatusServiceIntent;
	private DrawerLayout mDrawerLayout;
	/**
	 * Holds the page whose tracking interval is open. It starts at security, so the first onResume
	 * opens the security page.
	 */
	private int mCurrentTabItem = TAB_ITEM_SECURITY;
	private boolean mLoginFromQrcode = false;
	/**
	 * Time of the last back-press hint. Starting at 0 means the first press always shows the hint,
	 * because the time since 0 is far above 2000 ms.
	 */
	private long mExitTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that this screen, a LifeCycleActivity itself, passes the
		// base class's check.
		WeijuApplication.setMainStarted(true);

		super.onCreate(savedInstanceState);
		// Drops the window background so nothing is drawn behind the full-screen layout.
		getWindow().setBackgroundDrawable(null);

		// initView must come first, because initData uses mViewPager and mTabhost. The receiver is
		// registered before ConnectStatusService is started, so it is already listening for
		// ACTION_DVP_STATUS when the service begins.
		initView();
		initData();
		registerReceiver();
		startConnectStatusService();
        CallManager.getInstance().init(this,null);
		// Handles a launch that came with a target screen in its extras. onNewIntent repeats this
		// for intents delivered to the running instance.
		checkNotification(getIntent());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver();
		// Stops the service started in onCreate, using the intent kept in
		// mConnectStatusServiceIntent.
		stopConnectStatusService();

        // not destroy EV voip core if current call available.
        if (IncomingCallActivity.hasInstance() || InCallActivity.hasInstance()) {
            return;
        }

        // Pairs with CallManager.init in onCreate. It is reached only when neither call screen has
        // a live instance.
        CallManager.getInstance().release(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		// An intent delivered to the already running activity can also name a screen to open, so
		// it is checked the same way as in onCreate.
		checkNotification(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHelper.onActivityResume(this);

		// Restores the page that was current before the pause, since mCurrentTabItem outlives the
		// pager's own state here.
		mViewPager.setCurrentItem(mCurrentTabItem);
		PageTracker.getInstance().onResume(this);
		// Because the item equals mCurrentTabItem, this only fires the start event for the current
		// page, matching the end event sent in onPause.
		updateUmentPager(mCurrentTabItem);

		refreshView();

        // Bring back the call screen if a call is still active.
        CynonexVoipCore cynonexVoipCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        // A null core means the manager is gone and no call can be shown. Only the
        // IncomingReceived and StreamsRunning states reopen a call screen; any other state is left
        // alone.
        if(cynonexVoipCore != null) {
            CynonexVoipCall call = cynonexVoipCore.getCurrentCall();
            if (call != null) {
                if (call.getState() == CynonexVoipCall.State.IncomingReceived) {
                    CallManager.getInstance().showIncomingCall(null, null);
                }else if(call.getState() == CynonexVoipCall.State.StreamsRunning){
                    CallManager.getInstance().showInCall();
                }
            }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		PageTracker.getInstance().onPause(this);

		// Closes the tracking interval that onResume opened for the current tab, so each start has
		// a matching end.
		if (mCurrentTabItem == TAB_ITEM_SECURITY) {
			PageTracker.getInstance().onSecurityPageEnd();
		} else if (mCurrentTabItem == TAB_ITEM_LIFE) {
			PageTracker.getInstance().onLifePageEnd();
		} else if (mCurrentTabItem == TAB_ITEM_DISCOVER) {
			PageTracker.getInstance().onDiscoveryPageEnd();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without a data intent, such as a cancelled scan, is ignored for both request
		// codes.
		if (data != null) {
			// Request code 1 comes from startCaptureActivity. The "type" extra chooses the action
			// and "str" carries its payload.
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String type = bundle.getString("type");
					String str = bundle.getString("str");
					if ("1".equals(type)) {
						// 自动登录
						mLoginFromQrcode = true;
						changeApartment(str);

					} else if ("2".equals(type)) {
						// 开关门
						unlockQrcode(str);

					} else if ("3".equals(type)) {
						// 打开链接
						browseUrlStart(str);

					} else {
						// 无信息可处理，提示错误
						ToastUtils.show(MainActivity.this, getString(R.string.common_error_rcode)+str);
					}
				}
			} else if(requestCode == 5) {
                // Request code 5 comes from startApartmentAddActivity. The drawer is closed only
                // when the returned flag is true.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean hasCreateApartment = bundle.getBoolean("extra.hide.menu");
                    if (hasCreateApartment) {
                        hideMenu();
                    }
                }
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// Double press to exit. A first press, or one more than 2000 ms after the last hint, shows
		// the hint and records the time. Example: a hint at t=10000 followed by a press at t=11500
		// gives 1500 ≤ 2000, so the app logs the exit and finishes. Other keys go to super, and
		// the back press is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtils.show(getApplicationContext(), String.format(getString(R.string.common_exit_hint), getString(R.string.app_name)));
				mExitTime = System.currentTimeMillis();
			} else {
				PageTracker.getInstance().onAppExit(this);
				finish();
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	private void initView() {
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mActionbar = (MainActionbar) findViewById(R.id.topActionbar);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabhost = (MainTabhost) findViewById(R.id.bottomTabhost);
		mActionbar.setListner(this);
		mTabhost.setListner(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The drawer takes 80% of the shorter screen side, so its width is the same in both
        // orientations. For example, 1080×1920 gives (int)(1080 × 0.8) = 864 px.
        int width = (int)(Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.menu_frame);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        frameLayout.setLayoutParams(params);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mMenuFragment = new MenuFragment();
		// The menu fragment is added to menu_frame, and its reference is kept so the receiver and
		// loadDataAfterLogin can update it.
		ft.replace(R.id.menu_frame, mMenuFragment);
        ft.commit();
	}

	private void initData() {
		mFragmentList = new ArrayList<HomepageBaseFragment>();

		SecurityFragment securityFragment = SecurityFragment.newInstance();
		LifeFragment lifeFragment = LifeFragment.newInstance();
		DiscoveryFragment discoveryFragment = DiscoveryFragment.newInstance();

		// The order of these add calls sets the page indexes that the TAB_ITEM constants and
		// onPageSelected rely on.
		mFragmentList.add(securityFragment);
		mFragmentList.add(lifeFragment);
		mFragmentList.add(discoveryFragment);
		
		mPagerAdapter = new HomepagePagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new HomepageOnPageChangeListener());
		// Tag 16 is the security tab; onPageSelected maps TAB_ITEM_SECURITY to the same value.
		mTabhost.setSelected(16);

		// The extra defaults to true, so a launch without it runs the account-sync loader. The
		// false path skips sync and loads data at once.
		boolean autoLogin = getIntent().getBooleanExtra("com.cynonex.weiju.account.auto.login", true);
		if (autoLogin) {
			autoLogin();
		} else {
			loadDataAfterLogin();
		}
		checkAppVersion();
		loadAdvertisement();
	}

	/**
	 * When item already equals mCurrentTabItem, only that page's start event fires; onResume
	 * relies on this. Otherwise the old page's end event fires, the field moves on, and the new
	 * page's start event fires. Example: current LIFE, item 2 → onLifePageEnd, mCurrentTabItem =
	 * 2, onDiscoveryPageStart.
	 */
	private void updateUmentPager(int item) {
		if (mCurrentTabItem == item) {
			if (item == TAB_ITEM_SECURITY) {
				PageTracker.getInstance().onSecurityPageStart();
			} else if (item == TAB_ITEM_LIFE) {
				PageTracker.getInstance().onLifePageStart();
			} else if (item == TAB_ITEM_DISCOVER) {
				PageTracker.getInstance().onDiscoveryPageStart();
			}
		} else {
			if (mCurrentTabItem == TAB_ITEM_SECURITY) {
				PageTracker.getInstance().onSecurityPageEnd();
			} else if (mCurrentTabItem == TAB_ITEM_LIFE) {
				PageTracker.getInstance().onLifePageEnd();
			} else if (mCurrentTabItem == TAB_ITEM_DISCOVER) {
				PageTracker.getInstance().onDiscoveryPageEnd();
			}

			mCurrentTabItem = item;

			if (mCurrentTabItem == TAB_ITEM_SECURITY) {
				PageTracker.getInstance().onSecurityPageStart();
			} else if (mCurrentTabItem == TAB_ITEM_LIFE) {
				PageTracker.getInstance().onLifePageStart();
			} else if (mCurrentTabItem == TAB_ITEM_DISCOVER) {
				PageTracker.getInstance().onDiscoveryPageStart();
			}
		}
	}
	
	private class HomepageOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Tracking is switched and mCurrentTabItem updated before the tab highlight and the
			// data refresh.
			updateUmentPager(arg0);

			switch (arg0) {
			case TAB_ITEM_SECURITY:
				// Maps each page index to the tab-host tag. onClick receives the same tag values
				// (16, 17, 18) when a tab is tapped.
				mTabhost.setSelected(16);
				break;
			case TAB_ITEM_LIFE:
				mTabhost.setSelected(17);
				break;
			case TAB_ITEM_DISCOVER:
				mTabhost.setSelected(18);
				break;
			default:
				break;
			}
			// A limit of 2 keeps all three pages alive on either side of the current one, so
			// switching tabs does not recreate fragments.
			mViewPager.setOffscreenPageLimit(2);
			
			// The bounds check keeps an index outside the list from reaching get().
			if (arg0 < mFragmentList.size()) {
				mFragmentList.get(arg0).refreshData();
			}
		}

		/**
		 * Same logic as the outer method of this name. The unqualified call in onPageSelected
		 * binds to this inner one, which writes the activity's mCurrentTabItem.
		 */
		private void updateUmentPager(int item) {
			if (mCurrentTabItem == item) {
				if (item == TAB_ITEM_SECURITY) {
					PageTracker.getInstance().onSecurityPageStart();
				} else if (item == TAB_ITEM_LIFE) {
					PageTracker.getInstance().onLifePageStart();
				} else if (item == TAB_ITEM_DISCOVER) {
					PageTracker.getInstance().onDiscoveryPageStart();
				}
			} else {
				if (mCurrentTabItem == TAB_ITEM_SECURITY) {
					PageTracker.getInstance().onSecurityPageEnd();
				} else if (mCurrentTabItem == TAB_ITEM_LIFE) {
					PageTracker.getInstance().onLifePageEnd();
				} else if (mCurrentTabItem == TAB_ITEM_DISCOVER) {
					PageTracker.getInstance().onDiscoveryPageEnd();
				}

				mCurrentTabItem = item;

				if (mCurrentTabItem == TAB_ITEM_SECURITY) {
					PageTracker.getInstance().onSecurityPageStart();
				} else if (mCurrentTabItem == TAB_ITEM_LIFE) {
					PageTracker.getInstance().onLifePageStart();
				} else if (mCurrentTabItem == TAB_ITEM_DISCOVER) {
					PageTracker.getInstance().onDiscoveryPageStart();
				}
			}
		}

	}
	
	private void registerReceiver() {
		// The null check makes repeated calls do nothing. unregisterReceiver clears the field, so
		// registering again later works.
		if (mUIReceiver == null) {
			mUIReceiver = new UIBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectStatusService.ACTION_DVP_STATUS);
			filter.addAction(AppConfig.UPDATE_LOAD_DATA_ACTION);
			filter.addAction(ACTION_CHANGE_APARTMENT);
			filter.addAction("Weiju.PUSH.ACTION_UPDATE_REPAIR");
			
			registerReceiver(mUIReceiver, filter);
		}
	}
	
	class UIBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.info(TAG, "UIBroadcastReceiver " +intent.getAction());
			
			if (intent.getAction().equals(ConnectStatusService.ACTION_DVP_STATUS)) {
				// The online flag goes to the action bar and the menu, and is also stored under
				// "key.dvp.status" so it can be read after this screen is gone.
				boolean isOnLine = intent.getExtras().getBoolean("extra.dvp.status");
				if (mActionbar != null) {
					mActionbar.setOnLine(isOnLine);
				}
				
				if (mMenuFragment != null) {
					mMenuFragment.setOnLine(isOnLine);
				}
				
				AccountSettings.put(MainActivity.this, "key.dvp.status", Boolean.valueOf(isOnLine));
			} else if (intent.getAction().equals(AppConfig.UPDATE_LOAD_DATA_ACTION)) {
				loadDataAfterLogin();
			}else if (intent.getAction().equals(ACTION_CHANGE_APARTMENT)) {
                loadDataAfterLogin();
			}
		}
		
	}

	private void refreshData() {
		for (HomepageBaseFragment fragment : mFragmentList) {
			fragment.refreshData();
		}
		
		if (mMenuFragment != null) {
			mMenuFragment.refreshView();
		}
		
		refreshView();
	}

	private void refreshView() {
		showAccountInfo();
	}

	final void loadDataAfterLogin() {
		Logger2.debug(TAG, "loadDataAfterLogin");
		
		Intent qiniuIntent = new Intent(this, QiNiuService.class);
		// Sends QiNiuService its clear command before the reload.
		qiniuIntent.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_CLEAR);
		startService(qiniuIntent);
		
		if (AccountSettings.getCurrentApartment(this) == null) {
			// With no current apartment, an offline status is broadcast. This activity's own
			// receiver then shows it in the action bar and menu and stores false.
			Intent dvpService = new Intent(ConnectStatusService.ACTION_DVP_STATUS);
			dvpService.putExtra("extra.dvp.status", false);
			sendBroadcast(dvpService);
		}

		PushCenter.getInstance().register(this, ServerConfigLoader.getPushServerInfo(this));

		// The action bar is refreshed first. Each fragment then loads its own data, and the menu
		// is refreshed last.
		refreshView();

		// load data for fragments
		for (HomepageBaseFragment fragment : mFragmentList) {
			fragment.loadDataAfterLogin();
		}
		
		if (mMenuFragment != null) {
			mMenuFragment.refreshView();
		}
	}

	private void showAccountInfo() {
		Account account = AccountSettings.getAccount(this);
		ApartmentInfo apartment = AccountSettings.getCurrentApartment(this);
		if (account != null) {
			// The stored portrait path is turned into a full URL before loading into the
			// action-bar user view.
			ImageLoader2.display(UrlUtils.getFullUrl(account.getPortrait()),
				mActionbar.getUserView(), ImageLoader2.ImageType.USER);
		}
		
		// An apartment with an empty name leaves the title as it was. Only a null apartment
		// switches the bar to the app name and the empty-apartment hint.
		if (apartment != null && !TextUtils.isEmpty(apartment.getName())) {
			mActionbar.setTitle(apartment.getName());
			mActionbar.setSubtitle(apartment.getAddress());
		}
		if (apartment == null) {
			mActionbar.setTitle(R.string.app_name);
			mActionbar.setSubtitle(R.string.apartment_empty_hint);
		}
	}

	private void unregisterReceiver() {
		if (mUIReceiver != null) {
			unregisterReceiver(mUIReceiver);
			mUIReceiver = null;
		}
	}
	
	private void startConnectStatusService() {
		mConnectStatusServiceIntent = new Intent(this, ConnectStatusService.class);
		startService(mConnectStatusServiceIntent);
	}
	
	private void stopConnectStatusService() {
		// The intent is kept from startConnectStatusService so the same service can be stopped.
		if (mConnectStatusServiceIntent != null) {
			stopService(mConnectStatusServiceIntent);
		}
		
	}
	
	private void startCaptureActivity() {
		Intent it = new Intent(MainActivity.this, WeijuCaptureActivity.class);
		startActivityForResult(it, 1);
	}

	private void checkNotification(Intent intent) {
		// start the specific activity
		String fragment = intent.getStringExtra("com.cynonex.weiju.fragment");
		if (!TextUtils.isEmpty(fragment)) {
			if (fragment.equals(BulletinListFragment.TAG)) {
				Intent itBulletin = new Intent(this, BulletinActivity.class);
				// CLEAR_TOP reuses an existing BulletinActivity in the task and closes the
				// activities above it, instead of stacking another copy.
				itBulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				itBulletin.putExtra("com.cynonex.weiju.sync.server", true);

				startActivity(itBulletin);
				if (AppConfig.isTransitionEnabled()) {
					overridePendingTransition(R.anim.a1, R.anim.a2);
				}
			} else if (fragment.equals(ArrivedRecordFragment.TAG) || 
				fragment.equals(CallRecordFragment.TAG)) {
				Intent itRecord = new Intent(this, RecordActivity.class);
				itRecord.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				itRecord.putExtra("com.cynonex.weiju.sync.server", true);
				itRecord.putExtra("com.cynonex.weiju.fragment", fragment);

				startActivity(itRecord);
				if (AppConfig.isTransitionEnabled()) {
					overridePendingTransition(R.anim.a1, R.anim.a2);
				}
			} else if(RepairDetailFragment.TAG.equals(fragment)){
				Intent itRepair = new Intent(this, RepairActivity.class);
				itRepair.putExtra("com.cynonex.weiju.repair.tag", RepairDetailFragment.TAG);
				Logger2.debug(TAG, "MainAct:"+intent.getIntExtra("com.cynonex.weiju.repair.record.id", 0));
				Bundle bundle = new Bundle();
				// The repair record id is read as an int with a default of 0, then stored as a
				// long in a nested bundle under the same key.
				bundle.putLong("com.cynonex.weiju.repair.record.id", 
						intent.getIntExtra("com.cynonex.weiju.repair.record.id", 0));
				itRepair.putExtra("com.cynonex.weiju.repair.bundle", bundle);
				startActivity(itRepair);
				if (AppConfig.isTransitionEnabled()) {
					overridePendingTransition(R.anim.a1, R.anim.a2);
				}
			}
		}
		
	}

	public void startAccountDetailsActivity() {
		Intent it = new Intent(this, AccountDetailsActivity.class);
		startActivity(it);
		if (AppConfig.isTransitionEnabled()) {
			overridePendingTransition(R.anim.a1, R.anim.a2);
		}
	}

    private void startApartmentAddActivity() {
        Intent it = new Intent(this, ApartmentAddActivity.class);
        it.putExtra("com.cynonex.weiju.fragment", ApartmentAddActivity.class.getSimpleName());
        // Request code 5 is matched in onActivityResult, which may close the drawer when this
        // activity returns.
        startActivityForResult(it, 5);
        if (AppConfig.isTransitionEnabled()) {
            overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
	
	private void unlockQrcode(String code) {
		ApartmentInfo apartment = AccountSettings.getCurrentApartment(this);
		// Unlocking needs a current apartment that reports itself valid. Otherwise only a toast is
		// shown.
		if (apartment == null || !apartment.isValid()) {
			ToastUtils.show(this, R.string.common_unlock_no_user);
			return;
		}
		
		Bundle args = new Bundle();
		args.putString("extra.unlock.qrcode", code);

		// initLoader reuses a loader that already exists for an id and ignores new args.
		// Destroying it first makes each scan build a fresh UnlockTask with this code.
		getLoaderManager().destroyLoader(449);
		getLoaderManager().initLoader(449, args,
			mUnlockLoaderCallbacks);
	}
	
	private void browseUrlStart(String url) {
		Intent it = new Intent(this, CommonBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.cynonex.weiju.browser.url", url);
		it.putExtra("com.cynonex.weiju.bundle", bundle);
		startActivity(it);
		if (AppConfig.isTransitionEnabled()) {
			overridePendingTransition(R.anim.a1, R.anim.a2);
		}
	}
	
	private void loadAdvertisement() {
		WindowManager wm = getWindowManager();

		// Usable height is the display height minus the bottom container. For example, 1920 − 300
		// = 1620 px is passed as "extra.height".
		int height = wm.getDefaultDisplay().getHeight() - 
			getResources().getDimensionPixelSize(R.dimen.welcome_bottom_container_height);
		int width = wm.getDefaultDisplay().getWidth();
		
		Bundle args = new Bundle();
		args.putInt("extra.width", width);
		args.putInt("extra.height", height);
		getLoaderManager().destroyLoader(481);
		getLoaderManager().initLoader(481, args, mLoaderCallbacks);
	}
    
	/**
	 * Used only for the unlock loader. It shows a loading indicator for id 449 and builds an
	 * UnlockTask for any id.
	 */
	private LoaderManager.LoaderCallbacks<ServiceException> mUnlockLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

		@Override
		public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case 449:
				LoaderUtils.showLoading(MainActivity.this, id);
				break;
			default:
				break;
			}
			
			return new UnlockTask(MainActivity.this, args);
		}

		@Override
		public void onLoadFinished(Loader<ServiceException> loader, ServiceException e) {
			// The loader is destroyed as soon as it finishes, so the next unlock starts a new one.
			// The unlock event is tracked on both success and failure.
			getLoaderManager().destroyLoader(loader.getId());
			
			switch (loader.getId()) {
			case 449:
				LoaderUtils.hideLoading(449);
				
				if (e.isValid()) {
					ToastUtils.show(MainActivity.this, R.string.common_unlock_success);
				} else {
					ToastUtils.show(MainActivity.this, e.getUserMessage());
				}
				
				PageTracker.getInstance().onEvent(ClearTarget.StatEvents.qrcode_unlock);
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<ServiceException> loader) {
		}
		
	};
	
	/**
	 * One callbacks object serves four loader ids: version check, ad, and the two account syncs.
	 * An unknown id yields a null loader.
	 */
	private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

		@Override
		public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
			Loader<ServiceException> loader = null;
			switch (id) {
			case 369:
				loader = new VersionCheckTask(MainActivity.this, args);
				break;
			case 481:
				loader = new StartupAdTask(MainActivity.this, args);
				break;
			case 3866:
			case 3856:
				loader = new AccountSyncTask(MainActivity.this, args);
				break;
			default:
				break;
			}
			
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ServiceException> loader, ServiceException e) {
			// Each loader is destroyed once its result arrives. The ad loader (481) needs nothing
			// more, so it has no case below.
			getLoaderManager().destroyLoader(loader.getId());
			
			switch (loader.getId()) {
			case 369:
				handleVersionCheck((VersionCheckTask) loader, e);
				break;
			case 3866:
			case 3856:
				handleAccountLogin((AccountSyncTask) loader, e);
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<ServiceException> arg0) {
		}
		
		private void handleVersionCheck(VersionCheckTask task, ServiceException e) {
			LoaderUtils.hideLoading(369);
			
			if (e.isValid()) {
				// The latest version code is stored even when it is not newer. The upgrade flow is
				// opened only when isNewerVersion returns true.
				boolean isNew = isNewerVersion(task.latestVersion.getVersionCode(), getCurrentVersionCode());
				AccountSettings.put(MainActivity.this, "key.application.version",
					Integer.valueOf(task.latestVersion.getVersionCode()));
				
				if (isNew) {
					VersionInfo version = task.latestVersion;
					WeijuApplication.getInstance().setAppInfo(version);
					WeijuApplication.getInstance().openUpgrade(version);
				}
			}
			
		}
		
		private void handleAccountLogin(AccountSyncTask task, ServiceException e) {
			// Id 3856 comes from changeApartment and returns early on any failure, so data is not
			// reloaded. Id 3866 comes from autoLogin and falls through to loadDataAfterLogin even
			// after an error. Server code "10005" shows the upgrade prompt instead of the error
			// message.
			switch (task.getId()) {
			case 3856:
				if (e.isValid()) {
					Logger2.info(TAG, "ACCOUNT_LOGIN success");
					WeijuApplication.getInstance().refreshUserSession();
				} else if ("10005".equals(e.getServerErrorCode())) {
					SimplePromptDialog dialog = new SimplePromptDialog(MainActivity.this);
					dialog.setPrompt(R.string.response_sys_need_upgrade_prompt);
					dialog.show();
					return;
				} else {
					Logger2.debug(TAG, "-----"+e.getUserMessage()+" "+e.getServerErrorCode());
					ToastUtils.show(MainActivity.this, e.getUserMessage());
					return;
				}
				break;
			case 3866:
				if (e.isValid()) {
					WeijuApplication.getInstance().refreshUserSession();
				} else if ("10005".equals(e.getServerErrorCode())) {
					SimplePromptDialog dialog = new SimplePromptDialog(MainActivity.this);
					dialog.setPrompt(R.string.response_sys_need_upgrade_prompt);
					dialog.show();
				} else {
					Logger2.debug(TAG, "-----"+e.getUserMessage()+" "+e.getServerErrorCode());
					ToastUtils.show(MainActivity.this, e.getUserMessage());
				}
				break;
			default:
				break;
			}

			loadDataAfterLogin();
		}
	};
	
	private void autoLogin() {
		Logger2.info(TAG, "autoLogin()");
		Account account = AccountSettings.getAccount(MainActivity.this);
		// With no stored account, no sync runs and loadDataAfterLogin is not called from here.
		if (account != null) {
			ApartmentInfo addr = AccountSettings.getCurrentApartment(MainActivity.this);
			if (addr != null) {
				// The current apartment is marked unsynced and saved before the sync loader
				// starts.
				addr.setSynced(false);
				AccountSettings.saveApartment(MainActivity.this, addr);
			}

			// Destroyed first so initLoader builds a new AccountSyncTask with these args, not a
			// finished one.
			getLoaderManager().destroyLoader(3866);

			WindowManager wm = getWindowManager();

			int height = wm.getDefaultDisplay().getHeight() -
					getResources().getDimensionPixelSize(R.dimen.welcome_bottom_container_height);
			int width = wm.getDefaultDisplay().getWidth();

			Bundle args = new Bundle();
			args.putInt("extra.width", width);
			args.putInt("extra.height", height);
			args.putString("extra.account.key", account.getAccountKey());
			args.putString("extra.account.token", account.getToken());
			args.putString("extra.account.phonenum", account.getPhoneNumber());
			getLoaderManager().initLoader(3866, args, mLoaderCallbacks);
		}
	}

	/**
	 * Logs in again for the apartment of a scanned device.
	 * 
	 * @param str
	 *            : device id
	 */
	private void changeApartment(String str) {
		Logger2.info(TAG, "changeApartment()");

		Account account = AccountSettings.getAccount(MainActivity.this);
		if (account != null) {
			// Destroyed first so the scanned device id in the new args reaches a fresh
			// AccountSyncTask.
			getLoaderManager().destroyLoader(3856);

			WindowManager wm = getWindowManager();

			int height = wm.getDefaultDisplay().getHeight() -
					getResources().getDimensionPixelSize(R.dimen.welcome_bottom_container_height);
			int width = wm.getDefaultDisplay().getWidth();

			Bundle args = new Bundle();
			args.putInt("extra.width", width);
			args.putInt("extra.height", height);
			args.putString("extra.device.id", str);
			args.putString("extra.account.key", account.getAccountKey());
			args.putString("extra.account.token", account.getToken());
			args.putString("extra.account.phonenum", account.getPhoneNumber());
			getLoaderManager().initLoader(3856, args, mLoaderCallbacks);
		}
	}
	
	private void checkAppVersion() {
		// Destroyed first so each call starts a new version check rather than reusing a finished
		// loader.
		getLoaderManager().destroyLoader(369);
		getLoaderManager().initLoader(369, null,
				mLoaderCallbacks);
	}
	
	final int getCurrentVersionCode() {
		// Stays -1 when the package lookup fails, which isNewerVersion treats as unknown.
		int versionCode = -1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionCode;
	}
	
	final boolean isNewerVersion(int newVersionCode, int oldVersionCode) {
		// Both codes must be positive, so a failed package lookup (-1) never counts as outdated.
		// Example: 12 vs 11 → true; 12 vs -1 → false; 11 vs 11 → false.
		if (newVersionCode > 0 && oldVersionCode > 0 && newVersionCode > oldVersionCode) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener must carry an Integer tag, since the tag is cast and
		// unboxed. 258 opens the scanner, and 32 and 34 both toggle the drawer.
		switch ((Integer) v.getTag()) {
		case 258:
			startCaptureActivity();
			break;
		case 32:
			toggleMenu();
			break;

		case 34:
			toggleMenu();
			break;
		case 16:
			// Tab taps are ignored while the drawer is visible. The page change then goes through
			// onPageSelected.
			if (!mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mViewPager.setCurrentItem(TAB_ITEM_SECURITY, true);
			}
			break;
		case 17:
			if (!mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mViewPager.setCurrentItem(TAB_ITEM_LIFE, true);
			}
			break;
		case 18:
			if (!mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mViewPager.setCurrentItem(TAB_ITEM_DISCOVER, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true and shows a confirm dialog when there is no current apartment. The dialog's
	 * data tag "empty_apartment" and this activity as callback route the answer to callback().
	 */
	public boolean isApartmentEmpty() {
		if (AccountSettings.getCurrentApartment(MainActivity.this) == null) {
			ConfirmDialog dialog = DialogUtils.createConfirmDialog(MainActivity.this, getString(R.string.account_confirm_empty_apartment), "empty_apartment");
			dialog.setCallback(this);
			dialog.show();
			// The button labels are set after show().
			dialog.setButtonText(getString(R.string.confirm_apartment_cancel), getString(R.string.confirm_apartment_add));
			return true;
		}
		return false;
	}

	public void hideMenu(){
	    // Closes the drawer, for example after an apartment is created (the request-5 result).
	    mDrawerLayout.closeDrawer(Gravity.START);
    }

	private void toggleMenu(){
		if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * DialogCallback
	 * */
	@Override
	public void callback(View v, int code, Object data) {
		// Only code 265 together with the "empty_apartment" tag from isApartmentEmpty opens the
		// apartment-add screen. Other dialogs and codes are ignored.
		if ("empty_apartment".equals(data) && code == 265) {
			startApartmentAddActivity();
		}
	}
}
