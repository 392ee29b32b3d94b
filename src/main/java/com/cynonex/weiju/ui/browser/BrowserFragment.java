/*
 * Shows one web page in a WebView set up from the fragment arguments: JavaScript on, plus the
 * wide-viewport and overview-mode settings read as booleans that default to true. onCreateView
 * inflates the layout and sets up the view. It installs a client that loads every followed link in
 * this same view and ties the progress bar to page start and finish, and only then loads the URL
 * argument. onDestroyView destroys the WebView, after which the field must not be used again.
 */
package com.cynonex.weiju.ui.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cynonex.weiju.R;

/**
 * Web page inside BrowserActivity. Its arguments are the "com.cynonex.weiju.bundle" of the
 * activity: the page under "com.cynonex.weiju.browser.url", and the flags
 * "com.cynonex.weiju.browser.viewport" (wide viewport) and ".overviewmode" (page zoomed out to the
 * screen width), both on unless the caller turns them off. Links open inside the same view.
 */
public class BrowserFragment extends Fragment {

    public static final String TAG = BrowserFragment.class.getCanonicalName();

    WebView mWebView;
    ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browser_fragment, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.loadProgressBar);

        Bundle args = getArguments();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(args.getBoolean("com.cynonex.weiju.browser.viewport", true));
        settings.setLoadWithOverviewMode(args.getBoolean("com.cynonex.weiju.browser.overviewmode", true));
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true marks the navigation as handled, so the
                // new page replaces the current one in this view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on each page start and hidden on its finish, so the bar covers the whole
                // load.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        String url = args.getString("com.cynonex.weiju.browser.url");
        // Without a URL argument nothing is loaded and the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the super call, while the view hierarchy still exists.
        mWebView.destroy();
        super.onDestroyView();
    }
}
