/*
 * Screen for setting a new password: it inflates its form into the base activity's empty container
 * and enables submit only while both fields have lengths within the configured bounds. Submitting
 * reads the phone number from the stored account and sends the first field as the old password and
 * the second as the new one through an AccountTask loader. On success it updates the session
 * token, or creates a session from stored settings when none exists, then closes. On failure it
 * shows the server message and stays open.
 */
package com.cynonex.weiju.ui.account;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cynonex.weiju.R;
import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.task.AccountTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.ToastUtils;

public class ResetPasswordActivity extends BaseActivity {
	public static final String TAG = ResetPasswordActivity.class
			.getCanonicalName();

	/**
	 * Both bounds are read from resources in init before the watchers can fire, and both are
	 * inclusive.
	 */
	private int PASSWORD_MIN_LENGTH;
	private int PASSWORD_MAX_LENGTH;

	private Bundle mBundle;

	EditText mPasswordEditText1;
	EditText mPasswordEditText2;
	private CheckBox mCheckBox1;
	private CheckBox mCheckBox2;
	private Button mSubmitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getIntent().getExtras();
		setTitle(R.string.common_password_reset_title);
		// Must come first: init looks up the fields inside the layout that this call adds to the
		// container.
		addOtherView();
		init();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackPageStart(this);
    }
    
    @Override
    protected void onPause() {
        PageTracker.getInstance().trackPageEnd(this);
        super.onPause();
    }

	private void addOtherView() {
		View contentView = getLayoutInflater().inflate(
				R.layout.password_reset, null);
		ViewGroup container = (ViewGroup) this.findViewById(R.id.emptyContainer);
		container.addView(contentView);
	}

	private void init() {
		PASSWORD_MIN_LENGTH = getResources().getInteger(
				R.integer.password_min_length);
		PASSWORD_MAX_LENGTH = getResources().getInteger(
				R.integer.password_max_length);
		mPasswordEditText1 = (EditText) findViewById(R.id.passwordEditText1);
		mPasswordEditText2 = (EditText) findViewById(R.id.passwordEditText2);
		mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
		mSubmitButton = (Button) findViewById(R.id.submitButton);
		mPasswordEditText1.addTextChangedListener(mPasswordWatcher1);
		mPasswordEditText2.addTextChangedListener(mPasswordWatcher2);

		// Setting text fires both watchers, so the submit button starts disabled unless the
		// minimum length is zero.
		mPasswordEditText1.setText("");
		mPasswordEditText2.setText("");

		mSubmitButton.setTag(277);
		// This routes clicks to this class's onClick, which handles tag 277 and passes any other
		// tag to BaseActivity.
		mSubmitButton.setOnClickListener(this);
		mCheckBox1.setOnCheckedChangeListener(mCheckBoxListener1);
		mCheckBox2.setOnCheckedChangeListener(mCheckBoxListener2);

	}

	/**
	 * 设置密码框监听器
	 */
	private TextWatcher mPasswordWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both watchers check both fields, so editing either one re-evaluates the button
			// against the current text of the other.
			refreshSubmitButton(mPasswordEditText1.getText().toString()
					.trim(), mPasswordEditText2.getText().toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private TextWatcher mPasswordWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			refreshSubmitButton(mPasswordEditText1.getText().toString()
					.trim(), mPasswordEditText2.getText().toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * CheckBox watcher
	 */

	CheckBox.OnCheckedChangeListener mCheckBoxListener1 = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// isChecked为true表示明文,为false表示密文
			if (isChecked) {
				// 如果选中，显示密码
				mPasswordEditText1
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				// 否则隐藏密码
				mPasswordEditText1
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// 将光标移动到最后，取文本长度作为setSelection的索引位置
			mPasswordEditText1.setSelection(mPasswordEditText1.getText()
					.toString().length());
		}
	};
	CheckBox.OnCheckedChangeListener mCheckBoxListener2 = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// isChecked为true表示明文,为false表示密文
			if (isChecked) {
				// 如果选中，显示密码
				mPasswordEditText2
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				// 否则隐藏密码
				mPasswordEditText2
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// 将光标移动到最后，取文本长度作为setSelection的索引位置
			mPasswordEditText2.setSelection(mPasswordEditText2.getText()
					.toString().length());
		}
	};

	/**
	 * 设置提交按钮是否可用
	 * 
	 * @param password1
	 * @param password2
	 */
	final void refreshSubmitButton(CharSequence password1, String password2) {
		// Lengths are measured after trimming. If the range were 6 to 16, for example, "  abc  "
		// counts as 3 and keeps the button disabled. The two fields are not required to match.
		if (password1.length() >= PASSWORD_MIN_LENGTH
				&& password1.length() <= PASSWORD_MAX_LENGTH
				&& password2.length() >= PASSWORD_MIN_LENGTH
				&& password2.length() <= PASSWORD_MAX_LENGTH) {
			mSubmitButton.setEnabled(true);
		} else {
			mSubmitButton.setEnabled(false);
		}
	}

	/**
	 * 页面点击事件
	 */
	@Override
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		case 277:
			submit();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	private void submit() {
		resetNewPassword();
	}

	/**
	 * 重置密码
	 */
	private void resetNewPassword() {
		// With no stored account nothing is sent and the user gets no feedback.
		Account account = AccountSettings.getAccount(this);
		if(account != null) {
			String newPassword = mPasswordEditText2.getText().toString().trim();
			String oldPassword = mPasswordEditText1.getText().toString().trim();
			Bundle bundle = new Bundle();
			bundle.putString("extra.account.phonenum", account.getPhoneNumber());
			bundle.putString("extra.account.oldpwd", oldPassword);
			bundle.putString("extra.account.passwd", newPassword);
			// Destroying first makes initLoader build a new task with this bundle instead of
			// reusing a previous loader with id 3865.
			getLoaderManager().destroyLoader(3865);
			getLoaderManager().initLoader(3865, bundle,
					mAccountLoaderCallbacks);
		}
	}

	/**
	 * LoaderCallbacks
	 */
	private LoaderManager.LoaderCallbacks<ServiceException> mAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

		@Override
		public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
			return new AccountTask(ResetPasswordActivity.this, args);
		}

		@Override
		public void onLoadFinished(Loader<ServiceException> loader,
				ServiceException data) {
			// Destroyed right away so a second submit starts a new request.
			getLoaderManager().destroyLoader(loader.getId());
			AccountTask task = (AccountTask) loader;
			switch (loader.getId()) {
			case 3865: {
				if (data.isValid()) {
					ToastUtils.show(ResetPasswordActivity.this,
							R.string.common_password_reset_success);
					if (UserSession.getInstance() != null) {
						// Keeps the existing session and replaces only its token with the one in
						// the task's result account.
						UserSession.getInstance().setToken(
								task.resultAccount.getToken());
					} else {
						// With no session, one is built from the stored account and current
						// apartment, so the token returned by the task is not used on this path.
						UserSession.createSession(
								AccountSettings
										.getAccount(ResetPasswordActivity.this),
								AccountSettings
										.getCurrentApartment(ResetPasswordActivity.this));
					}
					finish();
				} else {
					ToastUtils.show(ResetPasswordActivity.this,
							data.getUserMessage());
				}
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<ServiceException> loader) {
			
		}
	};
}
