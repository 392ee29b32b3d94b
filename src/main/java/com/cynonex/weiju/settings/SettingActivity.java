/*
 * Settings screen that shows the VoIP registration status, cache size and app version, and
 * dispatches taps on its rows by the Integer tag each view carries. Slower work, namely version
 * lookup, upgrade check, nickname update and cache clearing, runs through LoaderManager with a
 * fixed loader id each and the shared SettingLoaderCallbacks. Dialog results return through
 * callback, matched by dialog tag and action code. A VoipRegistrationListener is added to the VoIP
 * core in onResume and removed in onPause, keeping each add paired with a remove.
 */
package com.cynonex.weiju.settings;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreListenerBase;
import com.cynonex.weiju.R;
import com.cynonex.weiju.guide.FirstGuideActivity;
import com.cynonex.weiju.net.response.config.FeedbackConfig;
import com.cynonex.weiju.net.response.version.VersionInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.upgrade.UpgradeComfirmDialog;
import com.cynonex.weiju.settings.upgrade.UpgradeProgressDialog;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.ui.activity.AnimationActivity;
import com.cynonex.weiju.ui.browser.WeijuBrowserActivity;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.dialog.TextInputDialog;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.CacheCleaner;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.FileSizeFormatter;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.calllog.CallLogRecorder;
import com.cynonex.weiju.voip.CallManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends AnimationActivity implements View.OnClickListener, DialogCallback {
	
	private ImageView backView;
	
	/**
	 * Package-private, unlike the other row views; its statusContent child is rewritten by
	 * showCallStatus.
	 */
	View callStatusView;
	
	private View cacheView;
	
	private View versionView;
	
	private View featuresView;
	
	private View aboutView;
	
	private TextView titleView;

	private UpgradeProgressDialog upgradeProgressDialog;

	/**
	 * Package-private and sent to UpgradeProgressDialog when the upgrade is confirmed; it is not
	 * assigned within this class.
	 */
	VersionInfo upgradeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because setTitle, showVersionName, updateNewBadge and
		// showCacheSize in initData all use the views it looks up.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the row is current even if the registration state changed
		// while the screen was hidden.
		showCallStatus(CallManager.getInstance().getRegistrationState());
		final CynonexVoipCore voipCore = CynonexVoipManager
				.getEVCoreIfManagerNotDestroyedOrNull();
		if (voipCore != null) {
			voipCore.addListener(voipListener);
		}

		PageTracker.getInstance().onSettingPageResume(SettingActivity.this);
	}

	@Override
	protected void onPause() {
		final CynonexVoipCore voipCore = CynonexVoipManager
				.getEVCoreIfManagerNotDestroyedOrNull();
		if (voipCore != null) {
			// Mirrors the add in onResume; when the core is gone nothing is removed, and the core
			// returned here may not be the one the listener was added to.
			voipCore.removeListener(voipListener);
		}

		PageTracker.getInstance().onSettingPagePause(SettingActivity.this);
		super.onPause();
	}

	private void initData() {
		setTitle(R.string.homepage_menu_item_setting);
		loadAppVersion();
		loadVersionInfo();
		// The stored latest version code is unboxed directly, so AccountSettings must hold an
		// Integer under this key; null here would throw NullPointerException.
		updateNewBadge(((Integer)AccountSettings.get(this, "key.application.version")).intValue(), getVersionCode());

		// Walks both cache directories on the calling thread before the screen is shown.
		String text = calculateCacheSize();
		showCacheSize(text);
	}

	private void initViews() {
		setContentView(R.layout.activity_setting);
		titleView = (TextView) findViewById(R.id.titleTextView);
		backView = (ImageView) findViewById(R.id.backImageView);
		callStatusView = (View) findViewById(R.id.callStatus);
		cacheView = (View) findViewById(R.id.applicationCache);
		versionView = (View) findViewById(R.id.applicationVersion);
		featuresView = (View) findViewById(R.id.applicationFeatures);
		aboutView = (View) findViewById(R.id.applicationAbout);
		
		// view tags select the action in onClick
		callStatusView.setTag(Integer.valueOf(545));
		// Each tag must match a case in onClick; a clickable view without an Integer tag would
		// fail the unboxing there.
		cacheView.setTag(Integer.valueOf(552));
		versionView.setTag(Integer.valueOf(553));
		featuresView.setTag(Integer.valueOf(554));
		aboutView.setTag(Integer.valueOf(555));
		
		callStatusView.setOnClickListener(this);
		cacheView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		featuresView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		backView.setOnClickListener(this);
		backView.setTag(Integer.valueOf(256));
	}
	
	@Override
	public void setTitle(int title) {
		// Overridden to write into this layout's own title view rather than the window title, so
		// it only works after initViews has set titleView.
		titleView.setText(title);
	}
	
	@Override
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	@Override
	public void callback(View view, int what, Object tag) {
		// The constant is on the left so a null tag simply fails the match instead of throwing.
		if (UpgradeComfirmDialog.TAG.equals(tag)) {
			switch (what) {
				case 306:
					// Any earlier progress dialog is dismissed first so two downloads are never
					// shown at once.
					if (upgradeProgressDialog != null) {
						upgradeProgressDialog.dismiss();
					}

					Bundle bundle = new Bundle();
					bundle.putSerializable("com.cynonex.weiju.version", upgradeInfo);
					upgradeProgressDialog = UpgradeProgressDialog.newInstance(bundle);
					upgradeProgressDialog.setCallback(this);
					upgradeProgressDialog.show(getSupportFragmentManager(), UpgradeProgressDialog.TAG);
					break;
			}
			return;
		}
		if (TextInputDialog.TAG.equals(tag)) {
			switch (what) {
				case 304:
					// The entered nickname comes from the view's R.id.tag_first tag and is handed
					// to loader 385.
					updateNickname((String) view.getTag(R.id.tag_first));
					break;
				default:
					break;
			}
			return;
		}

		// Matches the tag given to the confirm dialog in showClearCacheConfirm; only action 265
		// starts the clearing.
		if ("clean_cache".equals(tag)) {
			switch (what) {
				case 265:
					clearCache();
					break;
			}

			return;
		}

	}

	@Override
	public void onClick(View view) {
		// The tag is unboxed to int, so every view registered in initViews must carry an Integer
		// tag.
		switch ((Integer)view.getTag()) {
		case 256:
			onBackPressed();
			break;
		case 545:
			CynonexVoipCore evCore =
					CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
			// The core is null once the VoIP manager is destroyed; the tap then does nothing.
			if(evCore != null) {
				evCore.refreshRegisters();
			}
			break;		
			case 552:
			showClearCacheConfirm();
			break;
		case 553:
			checkUpgrade();
			break;
		case 554:
			Intent intentFirst = new Intent(this, FirstGuideActivity.class);
			startActivity(intentFirst);
			break;
		case 555:
			FeedbackConfig feedbackConfig = ServerConfigLoader.getMiscInfo(this);
			// Without a feedback config or with an empty about URL, the tap is silently ignored.
			if (feedbackConfig != null && !TextUtils.isEmpty(feedbackConfig.getAboutUrl())) {
				openAboutPage(feedbackConfig.getAboutUrl(), getString(R.string.setting_application_about));
			}
			break;
		case 556:
			CallLogRecorder.getInstance().upload(this);
			break;
		default:
			break;
		}
	}

	private void checkUpgrade() {
		// destroyLoader first forces fresh work: initLoader alone would reuse an existing loader
		// with this id and redeliver its old result.
		getLoaderManager().destroyLoader(369);
		getLoaderManager().initLoader(369, null, loaderCallbacks);
	}

	private void loadAppVersion() {
		PackageManager pm = getPackageManager();
		String version = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// On NameNotFoundException the version row keeps its layout text because
			// showVersionName is skipped.
			version = packageInfo.versionName;

			showVersionName(version);
			
		} catch (PackageManager.NameNotFoundException ex) {
		}
	}
	
	final String calculateCacheSize() {
		File imageCacheDir = ImageLoader.getInstance().getDiscCache().getDirectory();
		File voipCacheDir = new File(StorageUtils.getRootPath() + "wave/");
		long imageSize = 0;
		long voipSize = 0;
		try {
			// Sizes are summed from two sources; if the second lookup throws, the first size is
			// kept and the voip part counts as 0, e.g. 3 MB of images plus a failing wave folder
			// shows 3 MB.
			imageSize = CacheCleaner.getFileSize(imageCacheDir);
			voipSize = CacheCleaner.getFileSize(voipCacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug("cache", "1 : " + imageSize);
		Logger2.debug("cache", "2 : " + voipSize);

		return FileSizeFormatter.format(imageSize + voipSize);
	}

	void showCacheSize(String value) {
		TextView cacheTextView = (TextView) cacheView.findViewById(R.id.cacheContent);
		cacheTextView.setText(value);
	}
	
	private void showVersionName(String value) {
		TextView versionTextView = (TextView) versionView.findViewById(R.id.versionContent);
		// This is com.cynonex.weiju.AppConfig, a different class from the imported utils AppConfig
		// used in openAboutPage.
		if (com.cynonex.weiju.AppConfig.CHANNEL.equals("debug_testing")) {
			versionTextView.setText(value + "_testing");
		} else {
			versionTextView.setText(value);
		}
	}

	final int getVersionCode() {
		PackageManager pm = getPackageManager();
		// -1 marks an unknown installed version, which updateNewBadge treats as no badge.
		int result = -1;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			result = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			result = -1;
		}
		return result;
	}

	boolean updateNewBadge(int latestVersion, int currentVersion) {
		boolean result = false;
		ImageView newImageView = (ImageView) versionView.findViewById(R.id.newImageView);
		// Latest 12 against current 10 shows the badge and returns true; 10 against 10 hides it; a
		// missing latest version (0) or an unknown current one (-1) also hides it.
		if (latestVersion > 0 && currentVersion > 0) {
			if (latestVersion > currentVersion) {
				newImageView.setVisibility(View.VISIBLE);
				result = true;
			} else {
				newImageView.setVisibility(View.GONE);
			}
		} else {
			newImageView.setVisibility(View.GONE);
		}

		return result;
	}

	private void loadVersionInfo() {
		// Loader 386 fetches version info; destroying it first ensures each call starts a new
		// load.
		getLoaderManager().destroyLoader(386);
		getLoaderManager().initLoader(386, null, loaderCallbacks);
	}

	private void updateNickname(String value) {

		getLoaderManager().destroyLoader(385);

		Bundle bundle = new Bundle();
		// The loader callbacks read the nickname from this bundle key when loader 385 is created.
		bundle.putString("extra.nickname", value);
		getLoaderManager().initLoader(385, bundle, loaderCallbacks);
	}

	void showCallStatus(CynonexVoipCore.RegistrationState status) {
		
		TextView statusTextView = (TextView) callStatusView.findViewById
				(R.id.statusContent);
		
		// CallManager turns the registration state into the displayed text; the same path serves
		// onResume and any state update passed to this method.
		statusTextView.setText(CallManager.getInstance().getStatusText(status));
	}

	private void openAboutPage(String url, String title) {
		Intent intent = new Intent(this, WeijuBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("com.cynonex.weiju.browser.url", url);
		bundle.putBoolean("com.cynonex.weiju.browser.viewport", false);
		bundle.putBoolean("com.cynonex.weiju.browser.overviewmode", false);
		// The title is optional; without it the browser gets no title key.
		if (title != null) {
			bundle.putString("com.cynonex.weiju.browser.title", title);
		}
		intent.putExtra("com.cynonex.weiju.bundle", bundle);
		startActivity(intent);
		if (AppConfig.isTransitionEnabled()) {
			// The exit and enter animation pair is applied only when transitions are enabled in
			// the utils AppConfig.
			overridePendingTransition(R.anim.a1, R.anim.a2);
		}
	}

	/**
	 * Field initializers run during construction, so these callbacks exist before onCreate calls
	 * loadVersionInfo; each one receives this activity.
	 */
	LoaderManager.LoaderCallbacks<ServiceException> loaderCallbacks = new SettingLoaderCallbacks(this);

	private void showClearCacheConfirm() {
		ConfirmDialog dialog = DialogUtils.createConfirmDialog(SettingActivity.this,
				SettingActivity.this.getResources().getString(R.string.common_comfirm_clean_cache), "clean_cache");
		dialog.setCallback(SettingActivity.this);
		dialog.show();
	}

	private void clearCache() {
		getLoaderManager().destroyLoader(389);
		Bundle bundle = new Bundle();
		// Loader 389 is given an empty bundle; destroying it first makes every confirmation start
		// a new clearing run.
		getLoaderManager().initLoader(389, bundle, loaderCallbacks);
	}

	/**
	 * Created with this activity at construction and attached and detached in onResume and
	 * onPause.
	 */
	CynonexVoipCoreListenerBase
			voipListener =
			new VoipRegistrationListener(this);
}
