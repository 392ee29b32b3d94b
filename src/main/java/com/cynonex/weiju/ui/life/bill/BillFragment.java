/*
 * Shows the property bills one at a time as a chart drawn by a local HTML page in a WebView, with
 * previous/next arrows and a title. When the page first finishes loading, a server load starts. A
 * failed or empty server result falls back to a database load, and each data change pushes the
 * current entry into the page. mBillRecordDatas and mCurrentPosition are the shared state that the
 * loader callback, the arrows and notifyDataSetChanged all read and write.
 */
package com.cynonex.weiju.ui.life.bill;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.BillLoader;
import com.cynonex.weiju.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业账单
 */
public class BillFragment extends Fragment  implements View.OnClickListener{
	public static final String TAG = BillFragment.class.getCanonicalName();


	/**
	 * Created in initData, so it is only non-null once onActivityCreated has run.
	 */
	List<BillLoader.BillEntry> mBillRecordDatas;

	protected View mEmptyView;
	private ProgressBar mProgressBar;
	/**
	 * Set by setLoding but not read anywhere in this class.
	 */
	private boolean mIsLoadingCount = false;
	private static final String BILL_URL = "file:///android_asset/JEHighchartsDigester.bundle/demo/html5/utilitybillAnalysis.html";

	WebView mWebView;
	/**
	 * Index of the bill being displayed; after each successful load it is set to the last entry.
	 */
	int mCurrentPosition = 0;
	/**
	 * Distinguishes the first page load, which triggers the server fetch, from later loads such as
	 * the reload after database data arrives, which only redraw.
	 */
	boolean mFirstAdd = true;
	private ImageView mPrivImageView ;
	private ImageView mNextImageView ;
	private TextView mTitleTextView ;
	@Override
	public void onClick(View v) {
		// The two arrow views carry these integer tags from onCreateView, so one listener serves
		// both; any other tag is ignored.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 279:
			priv();
			break;
		case 280:
			next();
			break;
		default:
			break;
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.life_bill_fragment, container, false);
		mWebView = (WebView) rootView.findViewById(R.id.webview);

		mPrivImageView = (ImageView) rootView.findViewById(R.id.life_bill_content_title_priv);
		mNextImageView = (ImageView) rootView.findViewById(R.id.life_bill_content_title_next);
		mTitleTextView = (TextView) rootView.findViewById(R.id.life_bill_content_title_text);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.loadProgressBar);
		mEmptyView = rootView.findViewById(R.id.emptyView);
		mEmptyView.setVisibility(View.INVISIBLE);
		setEmptyTip(R.drawable.ic_bill_empty, R.string.life_bill_empty_tip);
		// These tag values must match the cases in onClick.
		mPrivImageView.setTag(279);
		mNextImageView.setTag(280);
		mPrivImageView.setOnClickListener(this);
		mNextImageView.setOnClickListener(this);
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData() {
		mBillRecordDatas = new ArrayList<>();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(BILL_URL);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the first page finish starts data loading; a later finish, such as after
				// reload, just pushes the current entry into the freshly loaded page.
				if (mFirstAdd){
					mFirstAdd = false;
					loadDatasFromServer();
				} else {
					notifyDataSetChanged();
				}

			}

		});
	}


	/**
	 * 从数据库加载数据
	 */
	final void loadDatasFromDb() {
		if (getActivity() != null) {
			// Destroying first forces a new BillLoader with a fresh query, because initLoader on
			// an existing id would otherwise hand back that loader's previous result.
			getActivity().getLoaderManager().destroyLoader(22);
			getActivity().getLoaderManager().initLoader(22, null,
					mDataListLoaderCallbacks);
		}
	}

	/**
	 * 从服务器加载数据
	 */
	final void loadDatasFromServer() {
		if (getActivity() != null) {
			Bundle bundle = new Bundle();
			// Both start values are 0, so the server request always begins from the start.
			bundle.putInt("extra.begin.id", 0);
			bundle.putInt("extra.cursor", 0);
			getActivity().getLoaderManager().destroyLoader(1);
			getActivity().getLoaderManager().initLoader(
					1, bundle,
					mDataListLoaderCallbacks);
		}
	}

	/**
	 * 上一条
	 */
	private void priv() {
		// Clamped at 0, so pressing previous on the first bill just redraws it.
		mCurrentPosition--;
		if(mCurrentPosition<0){
			mCurrentPosition = 0;
		}
		notifyDataSetChanged();
	}

	private void next(){
		mCurrentPosition++;
		// Clamped to the last index; with an empty list this yields -1, which notifyDataSetChanged
		// treats as empty via the isEmpty check.
		if(mCurrentPosition >= mBillRecordDatas.size()){
			mCurrentPosition = mBillRecordDatas.size()-1;
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置缴费账单界面的加载状态 loading/true 或者已经加载完毕/false
	 * 
	 * @param isloading
	 */
	protected void setLoding(boolean isloading) {
		// Besides toggling the spinner, this records the loading state in mIsLoadingCount.
		mIsLoadingCount = isloading;
		if (isloading) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 数据为空的显示提示信息
	 */
	protected void setEmptyTip(int iconRes, int tipRes) {
		ImageView tipIcon = (ImageView) mEmptyView
				.findViewById(R.id.emptyTipImageView);
		TextView tipText = (TextView) mEmptyView
				.findViewById(R.id.emptyTipTextView);
		// A resource id of 0 leaves that part of the empty tip unchanged.
		if (iconRes != 0) {
			tipIcon.setImageResource(iconRes);
		}
		if (tipRes != 0) {
			tipText.setText(tipRes);
		}
	}


	private LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

		@Override
		public Loader<ServiceException> onCreateLoader(int loaderId,
				Bundle bundle) {
			// Every loader creation, from the server or the database, shows the spinner;
			// onLoadFinished hides it.
			setLoding(true);
			return new BillLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<ServiceException> loader,
				ServiceException exception) {
			if (getActivity() != null) {
				// The finished loader is destroyed so the next load under the same id starts fresh
				// instead of reusing this result.
				getActivity().getLoaderManager().destroyLoader(
						loader.getId());
				setLoding(false);
				// Id 22 is the database load started by loadDatasFromDb; the existing list is
				// replaced only when it returned entries.
				if (loader.getId() == 22) {
					BillLoader billLoader = (BillLoader) loader;
					if (billLoader.entries != null && !billLoader.entries.isEmpty()) {
						mBillRecordDatas.clear();
						mBillRecordDatas.addAll(billLoader.entries);
						// Showing the newest bill first: with 3 entries the position becomes 2, so
						// the next arrow is hidden and the previous arrow is shown.
						mCurrentPosition = mBillRecordDatas.size()-1 ;
						// Reloading the page triggers onPageFinished again, which redraws the
						// current entry.
						mWebView.reload();
					}

				}else if (loader.getId() ==  1) {
					BillLoader billLoader = (BillLoader) loader;
					// Id 1 is the server load; a result the exception reports as invalid falls
					// back to the database.
					if(!exception.isValid()){
						//请求数据不成功 从数据库获取
						loadDatasFromDb();
					}else {
						// An empty server result also falls back to the database, leaving the old
						// list in place until that load finishes.
						if (billLoader.entries != null && !billLoader.entries.isEmpty()) {
							mBillRecordDatas.clear();
							mBillRecordDatas.addAll(billLoader.entries);
							mCurrentPosition = mBillRecordDatas.size()-1 ;
						}else {
							//获取数据为空，从数据库获取
							loadDatasFromDb();
						}
					}


				}
				// Runs for both ids, so the UI reflects the list as it stands even while a
				// database fallback is still pending.
				notifyDataSetChanged();
			}

		}

		@Override
		public void onLoaderReset(Loader<ServiceException> loader) {

		}
	};



	final void notifyDataSetChanged() {
		Logger2.debug(TAG, "notifyDataSetChanged :  mCurrentPosition = " + mCurrentPosition + " mBillRecordDatas = " + mBillRecordDatas.size());
		// With no entries, the arrows, title and chart are hidden and the empty tip is shown.
		if(mCurrentPosition > mBillRecordDatas.size() || mBillRecordDatas.isEmpty()){
			mPrivImageView.setVisibility(View.INVISIBLE);
			mNextImageView.setVisibility(View.INVISIBLE);
			mTitleTextView.setText("");
			mWebView.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
		}else{
			mEmptyView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			BillLoader.BillEntry item = mBillRecordDatas.get(mCurrentPosition);
			mTitleTextView.setText(item.record.getTitle());
			mPrivImageView.setVisibility(View.VISIBLE);
			mNextImageView.setVisibility(View.VISIBLE);
			// Arrows are hidden at the ends: on entry 0 of 3 only next shows, and on entry 2 only
			// previous shows.
			if (mCurrentPosition == 0){
				mPrivImageView.setVisibility(View.INVISIBLE);
			}
			if (mCurrentPosition == mBillRecordDatas.size()-1){
				mNextImageView.setVisibility(View.INVISIBLE);
			}
			// The entry reaches the page as the text of toJson, placed directly inside the
			// JavaScript call.
			String url = "javascript:billPlotFilled(" + item.toJson() + ")";
			Logger2.debug(TAG, "notifyDataSetChanged bill url: " + url);
			mWebView.loadUrl(url);
		}
	}
}
