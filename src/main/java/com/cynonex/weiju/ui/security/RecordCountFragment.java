/*
 * Shows month-by-month statistics: a WebView chart with previous and next arrows, a "year.month"
 * title, a progress bar and an unread bar beneath it. Positions 0 to getCount()-1 stand for
 * months. The last position is the current calendar month, and each lower position is one month
 * earlier. initData loads the chart page, and when that page first finishes, loadDatas turns the
 * position into a range in seconds for that month and hands it to loadDataByMonth. Subclasses fill
 * in loadDataByMonth and end by calling loadDatasFinish, which after a delay pushes their data URL
 * into the WebView and refreshes the header and the owning RecordActivity.
 */
package com.cynonex.weiju.ui.security;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.Calendar;

/**
 * 记录的统计Fragment基类
 */
public class RecordCountFragment extends Fragment implements View.OnClickListener {
    /** 最大月数 */
    public static final int MAX_MOUTH_COUNT = 12;
    public static final String TAG = "weiju_" + RecordCountFragment.class.getCanonicalName();

    /** 当前位置 */
    protected int mCurrentPosition = 0;
    /**
     * Year and month (1-12) of the month last computed by loadDatas. Both start at 0 and are what
     * the title shows.
     */
    protected int mCurrentYear = 0;
    protected int mCurrentMonth = 0;

    /** webView id ：R.id.webview */
    WebView mWebView;
    protected View mTitleContent;
    protected TextView mTitleTextView;
    protected ImageView mPrivImageView;
    protected ImageView mNextImageView;
    protected RelativeLayout mUnreadcontent;
    protected ImageView      mUnreadIc;
    protected TextView       mUnreadText;

    private ProgressBar mProgressBar;

    // 加载中的状态
    private boolean mIsLoadingCount = false;

    /**
     * Set in onAttach, where the host is cast, so this fragment must be attached to a
     * RecordActivity or a ClassCastException is thrown.
     */
    protected RecordActivity mRecordActivity = null;

    /**
     * Lets only the first onPageFinished start loadDatas; later page-finished events only refresh
     * the header.
     */
    boolean            mFirstAdd          = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRecordActivity = (RecordActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.security_base_count_fragment, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        // Colour 0 is fully transparent, so the layout behind shows through the chart.
        mWebView.setBackgroundColor(0);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.security_base_count_progress);

        mTitleContent = rootView.findViewById(R.id.security_base_count_title_content);
        mTitleTextView = (TextView) rootView.findViewById(R.id.security_base_count_title);
        mPrivImageView = (ImageView) rootView.findViewById(R.id.security_base_count_prov);
        mNextImageView = (ImageView) rootView.findViewById(R.id.security_base_count_next);

        mUnreadcontent = (RelativeLayout) rootView.findViewById(R.id.security_base_count_unread_content);
        mUnreadIc = (ImageView) rootView.findViewById(R.id.security_base_count_unread_ic);
        mUnreadText = (TextView) rootView.findViewById(R.id.security_base_count_unread_text);

        // Both arrows share onClick, which tells them apart by the integer tags set just below.
        mPrivImageView.setOnClickListener(this);
        mNextImageView.setOnClickListener(this);

        // 279: 上一个月, 280: 下一个月
        mPrivImageView.setTag(279);
        mNextImageView.setTag(280);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed refresh so it cannot touch this fragment's WebView or activity
        // after destruction.
        if (mRunnable != null) {
            mMainHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views found in onCreateView exist by now, and initData needs mWebView.
        initData();
    }

    protected void initData() {
        // With the default count of 12, position 11 gives monthsBack 0 in loadDatas, that is, the
        // current month.
        setCurrentPosition(11);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(getURL());
        WebViewClient wc = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshes the arrows and title as soon as the page is ready; on the first load
                // this runs before loadDatas, while mCurrentYear and mCurrentMonth are still 0.
                notifyDataSetChanged();
                if (mFirstAdd) {
                    mFirstAdd = false;
                    loadDatas();
                }
            }
        };
        mWebView.setWebViewClient(wc);
    }

    protected void loadDatas(){
        // A detached fragment skips loading, because subclasses need getActivity() to start their
        // loaders.
        if (getActivity() == null) {
            return;
        }
        setLoding(true);
        int currentPos = getCurrentPosition();
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        // How many months before the current one this position lies: with 12 positions, position
        // 11 gives 0 and position 0 gives 11.
        int monthsBack = getCount() - currentPos - 1;

        int loadingMonth;
        int loadingYear;
        // If the current month is larger than monthsBack, the target month stays in the current
        // year, e.g. month 8 with monthsBack 3 gives month 5.
        if (currentMonth > monthsBack) {
            loadingMonth = currentMonth - monthsBack;
            loadingYear = currentYear;
        } else {
            // Otherwise the month wraps into earlier years: current month 3 with monthsBack 6
            // gives a = 3, n = 1, so the year goes back one and the month is 12 - 3 = 9. Equal
            // values, such as 6 and 6, give a = 0 and month 12 of the previous year.
            int a = monthsBack - currentMonth;
            int n = a / 12 + 1;
            loadingYear = currentYear - n;
            loadingMonth = 12 - (a % 12);
        }
        // Saved before building the range, because loadingMonth and loadingYear are advanced below
        // for the end bound.
        mCurrentYear = loadingYear;
        mCurrentMonth = loadingMonth;
        // The first day of the month at midnight, divided by 1000 so the range is in seconds.
        long start_time = TimeUtils.toMillis(loadingYear, loadingMonth, 1, 0 ,0 ,0) / 1000L;
        // Day count of the target month, read before loadingMonth moves on.
        int day = TimeUtils.getDaysOfMonth(loadingYear, loadingMonth);
        // The end bound is the first day of the next month; month 12 rolls over to month 1 of the
        // following year.
        loadingMonth ++;
        if (loadingMonth > 12) {
            loadingMonth = 1;
            loadingYear ++;
        }
        long end_time = TimeUtils.toMillis(loadingYear, loadingMonth, 1, 0 ,0 ,0) / 1000L;

        // Shows the new title and arrow state at once, before the data arrives.
        notifyDataSetChanged();
        loadDataByMonth(start_time, end_time, day, currentPos);
    }

    /**
     * Hook for subclasses: given the month's start and end in seconds, its day count and its
     * position, fetch the data and call loadDatasFinish. The base version does nothing.
     */
    protected void loadDataByMonth(long start_time, long end_time, int day, int currentPos) {

    }

    /**
     * Bound to the main looper, so the delayed refresh runs on the UI thread whichever thread
     * calls loadDatasFinish.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable = null;

    // 延时加载数据
    public void loadDatasFinish() {
        // Each call replaces mRunnable. The 500 ms delay comes before the progress bar is hidden
        // and the data is sent to the chart.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Logger2.info(TAG, "loadDatasFinish");

                setLoding(false);
                // Sends the subclass's data URL to the chart page already loaded from getURL.
                mWebView.loadUrl(getDataURL());
                notifyDataSetChanged();
                // Lets the host activity refresh its record list once this month's data is in.
                mRecordActivity.updateDataList();
            }
        };
        mMainHandler.postDelayed(mRunnable, 500L);

    }

    /**
     * 获取总数
     *
     * @return
     */
    protected int getCount() {
        // Number of month positions; navigation bounds, the arrow state and the monthsBack math
        // all read it, so a subclass can override it to change the range.
        return MAX_MOUTH_COUNT;
    }

    /**
     * The default hooks below mean no unread items, the generic bottom prompt and empty URLs;
     * subclasses override them.
     */
    protected int getUnreadCount() {
        return 0;
    }

    protected int getCountBottomTips() {
        return R.string.security_count_base_bottom_count_prompt;
    }

    protected String getURL() {
        return "";
    }

    protected String getDataURL() {
        return "";
    }

    protected int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    protected void setUnreadCount(int unreadCount) {
        // Zero shows the gray prompt with its icon on a transparent bar. Any other count fills the
        // bar with the accent colour, hides the icon and formats getCountBottomTips() with the
        // count, so that string needs a format placeholder.
        if (unreadCount == 0) {
            mUnreadcontent.setVisibility(View.VISIBLE);
            mUnreadcontent.setBackgroundColor(0);
            mUnreadIc.setVisibility(View.VISIBLE);
            mUnreadText.setText(R.string.security_count_base_bottom_prompt);
            mUnreadText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            mUnreadcontent.setVisibility(View.VISIBLE);
            mUnreadcontent.setBackgroundColor(getResources().getColor(R.color.security_count_base_bottom_color));
            mUnreadIc.setVisibility(View.GONE);
            mUnreadText.setText(String.format(getString(getCountBottomTips()), unreadCount));
            mUnreadText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 设置加载状态
     *
     * @param isLoding
     */
    protected void setLoding(boolean isLoding) {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift while
        // loading.
        mIsLoadingCount = isLoding;
        if (isLoding) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * 刷新UI
     */
    protected void notifyDataSetChanged() {
        if (getActivity() == null){
            return;
        }
        // A position past getCount(), or a count of 0, hides the arrows, the title and the chart
        // and skips the rest.
        if (getCurrentPosition() > getCount() || getCount() == 0) {
            mPrivImageView.setVisibility(View.INVISIBLE);
            mNextImageView.setVisibility(View.INVISIBLE);
            mTitleTextView.setText("");
            mWebView.setVisibility(View.INVISIBLE);
            return;
        }
        mWebView.setVisibility(View.VISIBLE);
        setUnreadCount(getUnreadCount());
        // Neither part is zero-padded, so month 3 shows as a single digit after the dot.
        setTitle(mCurrentYear + "." + mCurrentMonth);

        mPrivImageView.setVisibility(View.VISIBLE);
        mNextImageView.setVisibility(View.VISIBLE);

        // Hides the arrow that would move past an end. With a count of 1, only the previous arrow
        // hides, since the else-if stops at the first match.
        if (getCurrentPosition() == 0) {
            mPrivImageView.setVisibility(View.INVISIBLE);
        } else if (getCurrentPosition() == getCount() - 1) {
            mNextImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tags were set in onCreateView, so only the two arrows reach here.
        int tag = (Integer) v.getTag();
        int currentPos = getCurrentPosition();
        switch (tag) {
            case 279:
                // Moves are clamped to 0 through getCount()-1.
                if(currentPos > 0){
                    setCurrentPosition(currentPos - 1);
                }
                break;
            case 280:
                if(currentPos < getCount() - 1){
                    setCurrentPosition(currentPos + 1);
                    
                }
                break;
        }
        // Reloads even when the position was already at an end and did not change.
        loadDatas();
    }
}
