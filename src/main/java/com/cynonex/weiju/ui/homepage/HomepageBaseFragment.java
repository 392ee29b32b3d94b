/*
 * Base class for the home page fragments. On attach it keeps the host as a MainActivity, and by
 * default it shows a bare TextView holding getTAG(). It passes isApartmentEmpty() on to that host,
 * and subclasses can override the empty hooks.
 */
package com.cynonex.weiju.ui.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HomepageBaseFragment extends Fragment {

    public static final String TAG = HomepageBaseFragment.class.getCanonicalName();

    MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws a ClassCastException when the host is anything other than MainActivity,
        // so this fragment can only be attached there.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // A subclass that overrides getTAG() changes this placeholder text without overriding
        // onCreateView.
        textView.setText(getTAG());

        return textView;

    }

    /**
     * activity login成功后，主动调用方法
     */
    public void loadDataAfterLogin(){

    }

    public void refreshData() {

    }

    /**
     * Only valid after onAttach has set mActivity.
     */
    public boolean isApartmentEmpty() {
        return mActivity.isApartmentEmpty();
    }

    public String getTAG() {
        return TAG;
    }

}
