/*
 * Runs account operations for a loader. onLoad maps an action code to one routine. Each routine
 * reads its inputs from the arguments bundle and records a ServiceException in result when an
 * input is missing; otherwise it builds a request, attaches a callback that receives this task,
 * and hands it to start. Several routines read result and other fields right after start returns,
 * so they depend on start having finished the request first. A portrait change chains a blocking
 * upload, a URL built from the storage domain, and updateAccount with that URL put back into the
 * bundle. Fields set by one routine persist for later calls on the same task.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.db.account.AccountHelper;
import com.cynonex.weiju.db.user.UserHelper;
import com.cynonex.weiju.result.ServiceException;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AccountTask extends BaseLoader {

	public final static int STATE_IDLE = 0;
	public final static int STATE_DONE = 1;
	public final static int STATE_ERROR = -1;
	public final static int STATE_CANCELLED = -2;

	private static final String PORTRAIT_FILE_NAME = "portrait.jpg";
	public static final String TAG = AccountTask.class.getCanonicalName();
	/**
	 * Directory under the storage root that uploadPortrait creates, when it is absent, before each
	 * upload.
	 */
	private static final String TEMP_DIR =
			com.cynonex.weiju.utils.StorageUtils.getRootPath() + "temp/";
	private static final String PORTRAIT_PATH = TEMP_DIR + PORTRAIT_FILE_NAME;
	private int maxWidth = 1024;
	private int maxHeight = 1024;
	boolean demo = false;
	String accountKey = null;
	String username = null;
	String nickname = null;
	String phoneNumber = null;
	String password = null;
	private String verifyCode = null;
	private String oldPassword = null;
	String portraitUrl = null;
	/**
	 * -1 means unset; login and updateAccount send sex only for values 0 through 2.
	 */
	int sex = -1;
	private String wxGuid = null;
	private String wxNickname = null;
	private String wxPortrait = null;
	private String qqGuid = null;
	private String qqNickname = null;
	private String qqPortrait = null;
	/**
	 * Read by syncUserList after its request returns; while it is null, nothing is written
	 * locally.
	 */
	com.cynonex.weiju.api.response.user.UserListResponse userListResult = null;
	/**
	 * Read by getTotalCount and getUploadedCount; while it is null, both report 0.
	 */
	com.cynonex.weiju.api.response.account.ProgressInfo progress = null;
	/**
	 * Account saved by resetPassword after it merges the returned profile; stays null when that
	 * merge is skipped or stops early.
	 */
	public com.cynonex.weiju.db.base.Account resultAccount = null;
	public List<com.cynonex.weiju.db.base.Account> accounts;
	public boolean finished = false;
	public String key = null;
	/**
	 * Server total, set only when syncUserList writes a batch of rows.
	 */
	public long userCount = 0L;

	public AccountTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public void onLoad(int action) {
		// An action code not listed here leaves result untouched.
		switch (action) {
		case 3858:
			login();
			break;
		case 3868:
			register();
			break;
		case 3857:
			logout();
			break;
		case 3862:
			updateAccount();
			break;
		case 3865:
			resetPassword();
			break;
		case 3859:
			checkAccount();
			break;
		case 3864:
			checkPhone();
			break;
		case 3863:
			syncUserList();
			break;
		case 3867:
			modifyPortrait();
			break;
		case 3860:
			loadAccountList();
			break;
		default:
			break;
		}
	}

	/**
	 * Phone number, password and verification code are required and checked in that order, so the
	 * first missing one decides the error message; username, portrait, nickname and sex are
	 * optional.
	 */
	private void login() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}
		if (this.phoneNumber == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no account phone number");
			return;
		}

		if (this.arguments.containsKey("extra.account.passwd")) {
			this.password = (String) arguments.get("extra.account.passwd");
		}
		if (this.password == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no account passwd");
			return;
		}

		if (this.arguments.containsKey("extra.account.mcode")) {
			this.verifyCode = (String) arguments.get("extra.account.mcode");
		}
		if (this.verifyCode == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no account mcode");
			return;
		}

		if (this.arguments.containsKey("extra.account.username")) {
			this.username = (String) arguments.get("extra.account.username");
		}
		if (this.arguments.containsKey("extra.account.portrait")) {
			this.portraitUrl = (String) arguments.get("extra.account.portrait");
		}
		if (this.arguments.containsKey("extra.account.nickname")) {
			this.nickname = (String) arguments.get("extra.account.nickname");
		}
		if (this.arguments.containsKey("extra.account.sex")) {
			this.sex = (Integer) arguments.get("extra.account.sex");
		}
		this.demo = arguments.getBoolean("extra.account.demo", false);
		com.cynonex.weiju.api.request.account.LoginRequest spi =
				new com.cynonex.weiju.api.request.account.LoginRequest(
						this.username, this.password, this.verifyCode);
		spi.setPhoneNumber(this.phoneNumber);
		if (this.nickname != null) {
			spi.setNickname(this.nickname);
		}
		if (this.portraitUrl != null) {
			spi.setPortrait(this.portraitUrl);
		}
		// With sex still at -1, or any value outside 0..2, the request goes out without a sex
		// field.
		if (this.sex >= 0 && this.sex <= 2) {
			spi.setSex(this.sex);
		}
		spi.setCallback(new AccountLoadCallback(this, spi));
		start(spi);
	}

	private void checkAccount() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		if (this.arguments.containsKey("extra.account.username")) {
			this.username = (String) arguments.get("extra.account.username");
		}
		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}
		// Either identifier is enough, and the error arises only when both are absent, so a
		// username alone goes out with a null phone number.
		if (this.phoneNumber == null && this.username == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no username and phonenumber");
			return;
		}
		com.cynonex.weiju.api.request.account.CheckAccountRequest spi =
				new com.cynonex.weiju.api.request.account.CheckAccountRequest(this.username,
						this.phoneNumber);
		spi.setCallback(new DeviceConfigCallback(this, spi));
		start(spi);
	}

	/**
	 * 检查
	 */
	private void checkPhone() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		if (this.arguments.containsKey("extra.account.username")) {
			this.username = (String) arguments.get("extra.account.username");
		}
		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}
		// Only the phone number is required here, although the username is read too and the error
		// text names both.
		if (this.phoneNumber == null) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no username and phonenumber");
			return;
		}
		com.cynonex.weiju.api.request.account.CheckPhoneRequest spi =
				new com.cynonex.weiju.api.request.account.CheckPhoneRequest(
						this.phoneNumber);
		spi.setCallback(new FeatureConfigCallback(this, spi));
		start(spi);
	}

	private void logout() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		if (this.arguments.containsKey("extra.account.key")) {
			this.accountKey = (String) arguments.get("extra.account.key");
		}
		// TextUtils.isEmpty rejects both a null key and an empty string.
		if (TextUtils.isEmpty(this.accountKey)) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no account key");
			return;
		}
		com.cynonex.weiju.api.request.account.LogoutRequest spi =
				new com.cynonex.weiju.api.request.account.LogoutRequest();
		spi.setCallback(new LogoutCallback(this, spi));
		start(spi);
	}

	private void register() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// Neither value is checked; whatever the bundle holds, null included, is passed to
		// RegisterRequest.
		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}

		if (this.arguments.containsKey("extra.account.passwd")) {
			this.password = (String) arguments.get("extra.account.passwd");
		}

		com.cynonex.weiju.api.request.account.RegisterRequest spi =
				new com.cynonex.weiju.api.request.account.RegisterRequest(
						this.phoneNumber, this.password);
		spi.setCallback(new ProfileCallback(this, spi));
		start(spi);
	}

	/**
	 * 更新信息
	 */
	private void updateAccount() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// Each field is replaced only when its key is present; otherwise it keeps whatever an
		// earlier routine on this task set, which matters when modifyPortrait calls back into this
		// method.
		if (this.arguments.containsKey("extra.account.key")) {
			this.accountKey = (String) arguments.get("extra.account.key");
		}

		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}

		if (this.arguments.containsKey("extra.account.passwd")) {
			this.password = (String) arguments.get("extra.account.passwd");
		}

		if (this.arguments.containsKey("extra.account.portrait")) {
			this.portraitUrl = (String) arguments.get("extra.account.portrait");
		}

		if (this.arguments.containsKey("extra.account.nickname")) {
			this.nickname = (String) arguments.get("extra.account.nickname");
		}

		if (this.arguments.containsKey("extra.account.sex")) {
			this.sex = (Integer) arguments.get("extra.account.sex");
		}

		if (this.arguments.containsKey("extra.account.wx.guid")) {
			this.wxGuid = (String) arguments.get("extra.account.wx.guid");
		}

		if (this.arguments.containsKey("extra.account.wx.nickname")) {
			this.wxNickname = (String) arguments.get("extra.account.wx.nickname");
		}

		if (this.arguments.containsKey("extra.account.wx.portrait")) {
			this.wxPortrait = (String) arguments.get("extra.account.wx.portrait");
		}

		if (this.arguments.containsKey("extra.account.qq.guid")) {
			this.qqGuid = (String) arguments.get("extra.account.qq.guid");
		}

		if (this.arguments.containsKey("extra.account.qq.nickname")) {
			this.qqNickname = (String) arguments.get("extra.account.qq.nickname");
		}

		if (this.arguments.containsKey("extra.account.qq.portrait")) {
			this.qqPortrait = (String) arguments.get("extra.account.qq.portrait");
		}
		this.demo = arguments.getBoolean("extra.account.demo", false);

		com.cynonex.weiju.api.request.account.UpdateAccountRequest spi =
				new com.cynonex.weiju.api.request.account.UpdateAccountRequest();
		// Only non-null values are sent, so the request carries just the fields that were supplied
		// or were left set by earlier calls.
		if (this.phoneNumber != null) {
			spi.setPhoneNumber(this.phoneNumber);
		}
		if (this.password != null) {
			spi.setPassword(this.password);
		}
		if (this.nickname != null) {
			spi.setNickname(this.nickname);
		}
		if (this.portraitUrl != null) {
			spi.setPortrait(this.portraitUrl);
		}
		if (this.sex >= 0 && this.sex <= 2) {
			spi.setSex(this.sex);
		}
		if (this.wxGuid != null) {
			spi.setWxGuid(this.wxGuid);
		}
		if (this.wxNickname != null) {
			spi.setWxNickname(this.wxNickname);
		}
		if (this.wxPortrait != null) {
			spi.setWxPortrait(this.wxPortrait);
		}

		if (this.qqGuid != null) {
			spi.setQqGuid(this.qqGuid);
		}
		if (this.qqNickname != null) {
			spi.setQqNickname(this.qqNickname);
		}
		if (this.qqPortrait != null) {
			spi.setQqPortrait(this.qqPortrait);
		}
		spi.setCallback(new AccountRefreshCallback(this, spi));
		start(spi);
	}

	/**
	 * 同步用户列表到本地
	 */
	private void syncUserList() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		if (this.arguments.containsKey("extra.account.key")) {
			this.accountKey = (String) arguments.get("extra.account.key");
		}
		if (TextUtils.isEmpty(this.accountKey)) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no account id");
			return;
		}
		com.cynonex.weiju.api.request.account.UserListRequest spi =
				new com.cynonex.weiju.api.request.account.UserListRequest();
		spi.setCallback(new StatusCallback(this, spi));
		start(spi);

		// These reads run after start returns and need result to be set by then; a non-positive
		// total or a null list skips the local write.
		if (this.result.isValid()) {
			if (userListResult != null) {
				long totalCount = userListResult.getTotalCount();
				if (totalCount > 0) {
					List<com.cynonex.weiju.api.response.user.ApartmentItem> datas =
							userListResult.getList();
					if (datas != null) {
						List<com.cynonex.weiju.db.base.ApartmentInfo> infos =
								new ArrayList<com.cynonex.weiju.db.base.ApartmentInfo>();
						UserHelper uh = UserHelper.getInstance(this.context);
						for (com.cynonex.weiju.api.response.user.ApartmentItem data : datas) {
							// Rows are matched by apartment id. An existing row gets its user,
							// name, community, address and remark overwritten but keeps its other
							// flags, while a new row is also marked as an apartment and as not
							// manually added.
							com.cynonex.weiju.db.base.ApartmentInfo e =
									uh.findByApartmentId(data.getApartmentId());
							if (e != null) {
								e.setUserId(data.getUserId());
								e.setName((data.getName()));
								e.setCommunityName(data.getCommunityName());
								e.setAddress(data.getAddress());
								e.setRemark(data.getRemark());
							} else {
								e = new com.cynonex.weiju.db.base.ApartmentInfo();
								e.setUserId(data.getUserId());
								e.setApartmentId(data.getApartmentId());
								e.setName(data.getName());
								e.setCommunityName(data.getCommunityName());
								e.setAddress(data.getAddress());
								e.setRemark(data.getRemark());

								e.setApartment(true);// 从服务器获取，证明是公寓
								e.setManuallyAdded(false);// 手动添加的房间号
							}
							infos.add(e);
						}
						// userCount takes the server total, not the size of the list being saved.
						this.userCount = userListResult.getTotalCount();
						// All rows are written in one saveAll call after the loop.
						uh.saveAll(infos);
					}
				}
			}
		}
	}

	private void resetPassword() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		if (this.arguments.containsKey("extra.account.phonenum")) {
			this.phoneNumber = (String) arguments.get("extra.account.phonenum");
		}

		if (this.arguments.containsKey("extra.account.passwd")) {
			this.password = (String) arguments.get("extra.account.passwd");
		}

		if (this.arguments.containsKey("extra.account.mcode")) {
			this.verifyCode = (String) arguments.get("extra.account.mcode");
		}

		if (this.arguments.containsKey("extra.account.oldpwd")) {
			this.oldPassword = (String) arguments.get("extra.account.oldpwd");
		}

		// The profile object is handed to the callback and read back after start, so the merge
		// below sees whatever the callback wrote into it.
		com.cynonex.weiju.api.response.account.AccountProfile profile =
				new com.cynonex.weiju.api.response.account.AccountProfile();

		com.cynonex.weiju.api.request.account.ResetPasswordRequest spi =
				new com.cynonex.weiju.api.request.account.ResetPasswordRequest(
						this.phoneNumber, this.password);
		spi.setOldPassword(this.oldPassword);
		spi.setVerifyCode(this.verifyCode);

		spi.setCallback(new AccountInfoCallback(this, spi, profile));
		start(spi);

		// reset local account
		AccountHelper ah = AccountHelper.getInstance(this.context);
		if (this.result.isValid()) {
			if (profile != null) {
				// The local account is looked up by the returned account key first, then by phone
				// number, then by wxGuid, then by qqGuid; if none of these matches, a new account
				// is built.
				com.cynonex.weiju.db.base.Account a = null;
				if (!TextUtils.isEmpty(profile.getAccountKey())) {
					a = ah.findById(profile.getAccountKey());
				} else if (!TextUtils.isEmpty(this.phoneNumber)) {
					a = ah.findByPhoneNumber(this.phoneNumber);
				} else if (!TextUtils.isEmpty(this.wxGuid)) {
					a = ah.findByWxGuid(this.wxGuid);
				} else if (!TextUtils.isEmpty(this.qqGuid)) {
					a = ah.findByQqGuid(this.qqGuid);
				}
				if (a == null) {
					a = new com.cynonex.weiju.db.base.Account();
				}
				// Only non-empty profile values overwrite the stored ones, and sex only when it
				// lies in 0..2, so a partial profile keeps the rest of the local record.
				if (!TextUtils.isEmpty(profile.getAccountKey())) {
					a.setAccountKey(profile.getAccountKey());
				}
				if (!TextUtils.isEmpty(profile.getUsername())) {
					a.setUsername(profile.getUsername());
				}
				if (!TextUtils.isEmpty(profile.getPassword())) {
					a.setPassword(profile.getPassword());
				}

				if (!TextUtils.isEmpty(profile.getPhoneNumber())) {
					a.setPhoneNumber(profile.getPhoneNumber());
				}

				if (!TextUtils.isEmpty(profile.getNickname())) {
					a.setNickname(profile.getNickname());
				}

				if (!TextUtils.isEmpty(profile.getPortrait())) {
					a.setPortrait(profile.getPortrait());
				}

				if (profile.getSex() >= 0 && profile.getSex() <= 2) {
					a.setSex(profile.getSex());
				}

				if (!TextUtils.isEmpty(profile.getWxGuid())) {
					a.setWxGuid(profile.getWxGuid());
				}

				if (!TextUtils.isEmpty(profile.getQqGuid())) {
					a.setQqGuid(profile.getQqGuid());
				}

				// An empty or null username is stored as the empty string.
				if (TextUtils.isEmpty(a.getUsername())) {
					a.setUsername("");
				}
				// Without an account key, the merged record is not saved, resultAccount stays null
				// and result becomes code 326.
				if (TextUtils.isEmpty(a.getAccountKey())) {
					this.result = new com.cynonex.weiju.result.ServiceException(326,
							"reset pw failed, no acckey");
					return;
				}
				ah.save(a);
				this.resultAccount = a;
			}
		}
	}

	private void modifyPortrait() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// Only the presence of the key is checked; the path value goes to the uploader as it is.
		if (!this.arguments.containsKey("extra.path")) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no path");
			return;
		}
		String portraitPath = arguments.getString("extra.path");

		// uploadPortrait blocks until the upload ends and overwrites result with SUCCESS or
		// FAILED, which the branch below reads.
		String key = uploadPortrait(portraitPath);
		com.cynonex.weiju.db.base.Account a =
				com.cynonex.weiju.settings.AccountSettings.getAccount(this.context);
		com.cynonex.weiju.net.response.config.StorageServerInfo qiniu =
				com.cynonex.weiju.settings.ServerConfigLoader.getStorageServerInfo(this.context);
		String prefix = null;
		if (qiniu != null) {
			prefix = qiniu.getDomain();
		}
		// The domain is checked before the upload outcome, so a missing domain reports its own
		// error even after a failed upload.
		if (TextUtils.isEmpty(prefix)) {
			this.result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,
					"no QN Domain");
			com.cynonex.weiju.utils.Logger2.error(TAG, "account modifyPortrait");
		} else if (this.result.isValid()) {
			// The URL is the domain and the key joined with nothing between them, so domain D and
			// key K become D+K. updateAccount then rereads the bundle, which is how this value
			// reaches the request.
			this.arguments.putString("extra.account.portrait", prefix + key);
			updateAccount();
			if (this.result.isValid()) {
				// The stored account is updated only after the server update succeeds.
				a.setPortrait(prefix + key);
				com.cynonex.weiju.settings.AccountSettings.saveAccount(this.context, a);
			}
		}
	}

	private void loadAccountList() {
		if (this.arguments == null) {
			this.result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}

		// The bundle must be non-null even though no value is read from it.
		com.cynonex.weiju.api.request.account.AccountListRequest spi =
				new com.cynonex.weiju.api.request.account.AccountListRequest();
		spi.setCallback(new AccountUpdateCallback(this, spi));
		start(spi);
	}

	/**
	 * Both counters return 0 until progress is set.
	 */
	public int getTotalCount() {
		int count = 0;
		if (progress != null) {
			count = progress.getTotal();
		}
		return count;
	}

	public int getUploadedCount() {
		int count = 0;
		if (progress != null) {
			count = progress.getUploaded();
		}
		return count;
	}

	/**
	 * Both handlers are built once per task, bound to it, and reused for every upload.
	 */
	private UpCompletionHandler uploadCompletion = new AccountUploadHandler(this);
	private UpProgressHandler uploadProgress = new AccountProgressListener(AccountTask.this
			);
	/**
	 * Cleared at the start of each upload and read after the wait loop to choose result.
	 */
	boolean uploadFailed = false;

	private String uploadPortrait(String path) {
		String key;
		UploadManager uploadManager = new UploadManager();
		File tempDir = new File(TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		this.uploadFailed = false;
		// loading is raised before put. On the upload path nothing in this method lowers it, so
		// the wait loop runs until the handlers passed to put clear it.
		this.loading = true;
		key = buildPortraitKey(path);
		String token = com.cynonex.weiju.utils.AppConfig.getUploadToken();
		if (!TextUtils.isEmpty(token)) {
			try {
				uploadManager.put(path, key, token, uploadCompletion, new UploadOptions(null, null,
						false, uploadProgress, null));
			} catch (Exception e) {
				e.printStackTrace();
				this.uploadFailed = true;
				this.loading = false;
			}
		} else {
			// 没有上传凭证，不会有上传回调
			this.uploadFailed = true;
			this.loading = false;
		}
		// 等待上传回调结束
		while (this.loading) {
			// Each pass sleeps 40 ms when the config asks for it; otherwise the loop polls loading
			// without pausing.
			if (com.cynonex.weiju.utils.AppConfig.shouldSleepWhileWaiting()) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					this.uploadFailed = true;
					break;
				}
			}
		}
		if (this.uploadFailed) {
			this.result = new ServiceException(ServiceException.ResultCode.FAILED);
		} else {
			this.result = new ServiceException(ServiceException.ResultCode.SUCCESS);
		}
		// The key is returned even when the upload failed, so callers must check result.
		return key;
	}

	private String buildPortraitKey(String path) {
		// The key joins a fixed folder, the device model, the current milliseconds and a random
		// number from 0 to 999. Every dot in that text becomes 0 before .jpg is appended, so a
		// model X.2 yields account/portrait/X02_T_R.jpg for time T and number R.
		return ("account/portrait/" + Build.MODEL + "_" + System.currentTimeMillis() + "_"
				+ new Random().nextInt(1000)).replace(".", "0") + ".jpg";
	}
}
