/*
 * Lists community bulletins and shows a single bulletin's details, both as fragments in the same
 * container. The launching intent decides the mode: a fragment extra opens the details of the
 * serialized bulletin, otherwise the list is shown. In list mode the clear, mark-read and refresh
 * actions from the base activity are passed to the list fragment, but only when it holds items.
 */
package com.cynonex.weiju.ui.life.bulletin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynonex.weiju.R;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.ui.activity.DataListInterface;
import com.cynonex.weiju.ui.activity.ListBaseActivity;
import com.cynonex.weiju.utils.ActivityHelper;

/**
 * 小区公告列表相关类
 * 
 */
public class BulletinActivity extends ListBaseActivity implements
		DataListInterface {
	public static final String TAG = BulletinActivity.class.getCanonicalName();

	BulletinListFragment mBulletinFragment;
	BulletinDetailsFragment mDetailsFragment;

	/**
	 * Records which of the two fragments was shown last; it is set by showDataList and
	 * showDetails.
	 */
	String mCurrentFragmentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
			setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
		} else {
			setTitle(R.string.life_home_bulletin);
		}
		// The fragment extra only selects the mode; the bulletin itself comes from a separate
		// serializable extra.
		if (intent != null
				&& intent.hasExtra("com.cynonex.weiju.fragment")) {
			Bulletin mBulletin = (Bulletin) intent.getExtras().getSerializable(
					"com.cynonex.weiju.bulletin");
			showDetails(mBulletin);
		} else {
			showDataList();
		}

	}

	@Override
	protected void initView() {
		super.initView();
		// The operation view is set up only in list mode, matching the extra check in onCreate.
		if (!getIntent().hasExtra("com.cynonex.weiju.fragment")) {
			initOperationView();
		}

	}

	@Override
	protected void onResume() {
		// The helper is called before the page tracker and the superclass resume.
		ActivityHelper.onActivityResume(this);
		PageTracker.getInstance().onBulletinResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.getInstance().onBulletinPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 展示数据列表
	 */
	@Override
	public void showDataList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mBulletinFragment = (BulletinListFragment) fm
				.findFragmentByTag(BulletinListFragment.TAG);
		Bundle bundle = new Bundle();
		Intent itent = getIntent();
		// Server sync defaults to true when the intent does not say otherwise.
		boolean isSyncServer = itent.getBooleanExtra("com.cynonex.weiju.sync.server", true);
		bundle.putBoolean("com.cynonex.weiju.sync.server", isSyncServer);
		// The bundle only reaches a newly instantiated fragment; a fragment found by tag keeps its
		// original arguments.
		if (mBulletinFragment == null) {
			
			mBulletinFragment = (BulletinListFragment) Fragment.instantiate(
					this, BulletinListFragment.class.getName(), bundle);
		}
		if (mBulletinFragment.isAdded()) {
			ft.show(mBulletinFragment);
		} else {
			ft.add(R.id.emptyContainer, mBulletinFragment,
					BulletinListFragment.TAG);
		}

		// Removing the details fragment returns the container to showing only the list.
		if (mDetailsFragment != null) {
			ft.remove(mDetailsFragment);
		}

		ft.commit();
		mCurrentFragmentTag = BulletinListFragment.TAG;

	}

	/**
	 * 展示详细信息
	 */
	@Override
	public void showDetails(Object object) {
		Bulletin bulletin = (Bulletin) object;
		// A null bulletin leaves the screen and title unchanged.
		if (bulletin != null) {
			setTitle(bulletin.getTitle());
			Bundle bundle = new Bundle();
			// The details fragment gets the bulletin through its arguments under the same key that
			// onCreate reads from the intent.
			bundle.putSerializable("com.cynonex.weiju.bulletin", bulletin);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			mDetailsFragment = (BulletinDetailsFragment) fm
					.findFragmentByTag(BulletinDetailsFragment.TAG);
			if (mDetailsFragment == null) {
				mDetailsFragment = (BulletinDetailsFragment) Fragment
						.instantiate(this,
								BulletinDetailsFragment.class.getName(), bundle);
			}
			if (mDetailsFragment.isAdded()) {
				ft.show(mDetailsFragment);
			} else {
				ft.add(R.id.emptyContainer, mDetailsFragment,
						BulletinDetailsFragment.TAG);
			}
			ft.commit();

			mCurrentFragmentTag = BulletinDetailsFragment.TAG;
		}
	}

	@Override
	protected boolean isRead() {
		// Always true, so the base activity treats this screen as supporting the read action.
		return true;
	}

	@Override
	protected void onClear() {
		// Clearing is skipped when the list fragment was never created or is empty; the string
		// resource is the confirmation message passed to it.
		if (mBulletinFragment != null && !mBulletinFragment.isEmpty()) {
			mBulletinFragment.clear(R.string.common_confirm_clear_bulletin);
		}
	}

	@Override
	protected void onRead() {
		if (mBulletinFragment != null && !mBulletinFragment.isEmpty()) {
			mBulletinFragment.read(R.string.common_confirm_read_bulletin);
		}
	}

	@Override
	public void notifyUI() {
		super.notifyUI();
		// The list fragment is refreshed only when it exists and holds items.
		if (mBulletinFragment != null && !mBulletinFragment.isEmpty()) {
			mBulletinFragment.notifyUI();
		}
	}
}
