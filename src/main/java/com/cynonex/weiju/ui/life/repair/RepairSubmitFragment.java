/*
 * Drives the repair request form: it loads the selectable repair types and prefills the address
 * and phone from the current apartment and account. It also collects picture paths returned
 * through onActivityResult and submits the request. Both network calls are RepairTask loaders on
 * the host activity's LoaderManager. Loader 426 fetches the types and switches between the
 * content, progress and error views; loader 417 sends the request and leaves the screen on
 * success. The retry text and the submit button share one click listener that dispatches on the
 * integer tag each was given.
 */
package com.cynonex.weiju.ui.life.repair;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.net.model.repair.RepairType;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.RepairTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

public class RepairSubmitFragment extends Fragment {

    public static final String TAG = RepairSubmitFragment.class.getCanonicalName();

    BaseActivity mActivity;


    private TextView mErrorTryView;

    View mErrorView;

    ProgressBar mProgressBar;

    View mContentView;

    RepairSubmitType mRepairType;

    private RepairSubmitDesc mRepairDescription;

    private RepairSubmitAddr mRepairAddr;

    private RepairSubmitPhone mRepairPhone;

    private Button mRepairSubmit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws. mActivity then serves as the
        // context and the LoaderManager owner for every call below.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.life_repair_submit_fragment, container, false);

        mErrorView = view.findViewById(R.id.life_repair_submit_net_error);
        mErrorTryView = (TextView) view.findViewById(R.id.life_repair_submit_net_error_try);
        mProgressBar = (ProgressBar) view.findViewById(R.id.life_repair_submit_progress);

        mContentView = view.findViewById(R.id.life_repair_submit_content);

        // Tags 274 and 277 are the only values mClickListener acts on. It unboxes the tag as
        // Integer, so any other view given this listener must carry an Integer tag.
        mErrorTryView.setTag(274);
        mErrorTryView.setOnClickListener(mClickListener);

        mRepairType = (RepairSubmitType) view.findViewById(R.id.life_repair_submit_type);
        mRepairDescription = (RepairSubmitDesc) view.findViewById(R.id.life_repair_submit_desc);
        mRepairAddr = (RepairSubmitAddr) view.findViewById(R.id.life_repair_submit_addr);
        mRepairPhone = (RepairSubmitPhone) view.findViewById(R.id.life_repair_submit_phone);
        mRepairSubmit = (Button) view.findViewById(R.id.life_repair_submit);
        mRepairDescription.setContext(mActivity, this);

        mRepairSubmit.setTag(277);
        mRepairSubmit.setOnClickListener(mClickListener);

        Account account = AccountSettings.getAccount(mActivity);
        ApartmentInfo info = AccountSettings.getCurrentApartment(mActivity);

        // Without an account or a current apartment, nothing is prefilled and the type list is
        // never requested. The form then keeps whatever visibility the layout gives its views.
        if (account != null && info != null) {
            mRepairAddr.setRepairAddr(info.getAddress());
            mRepairPhone.setReairPhone(account.getPhoneNumber());
            repairTypelistGet();
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without extras are ignored. Request code 1 returns picked image paths under
        // "com.cynonex.weiju.urls".
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                // 添加返回的图片路径
                for (String path : bundle.getStringArrayList("com.cynonex.weiju.urls")) {
                    mRepairDescription.addPicPath(path);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, where the end call runs before
        // super.onPause.
        PageTracker.getInstance().startRepairSubmitPage();
    }

    @Override
    public void onPause() {
        PageTracker.getInstance().endRepairSubmitPage();
        super.onPause();
    }

    /**
     * Validates before sending: a missing type or an empty phone shows a hint toast and stops.
     * Description, address and pictures are not checked, so an empty description is sent as is.
     */
    final void submit() {
        RepairType type = mRepairType.getCurrentItem();
        String desc = mRepairDescription.getRepairDesc();
        String phone = mRepairPhone.getRepairPhone();
        String addr = mRepairAddr.getRepairAddr();

        if (type == null) {
            ToastUtils.show(mActivity, R.string.life_repair_submit_type_hint);
        } else if (phone == null || phone.isEmpty()) {
            ToastUtils.show(mActivity, R.string.life_repair_submit_phone_hint);
        } else {
            Bundle bundle = new Bundle();
            // The bundle carries the type's id, not the RepairType object.
            bundle.putInt("extra.repair.submit.type", type.getId());
            bundle.putString("extra.repair.submit.description", desc);
            bundle.putString("extra.repair.submit.phone", phone);
            bundle.putString("extra.repair.submit.addr", addr);
            bundle.putStringArrayList("extra.repair.submit.pics",
                    mRepairDescription.getPicPaths());

            // Destroying 417 first makes each tap build a new task from this bundle, instead of
            // reusing an earlier submit's loader and result.
            mActivity.getLoaderManager().destroyLoader(417);
            mActivity.getLoaderManager().initLoader(417, bundle, mSubmitLoaderCallbacks);
        }
    }

    /**
     * Requests the repair types under loader 426 with an empty bundle. Both the first load in
     * onCreateView and the retry path call it.
     */
    final void repairTypelistGet() {
        Bundle bundle = new Bundle();
        mActivity.getLoaderManager().destroyLoader(426);
        mActivity.getLoaderManager().initLoader(426, bundle, mSubmitLoaderCallbacks);
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = (Integer) view.getTag();

            if (277 == id) {
                submit();
            } else if (274 == id) {
                // Retry hides both the error and the content views and shows the progress bar
                // until loader 426 reports back.
                mErrorView.setVisibility(View.GONE);
                mContentView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                repairTypelistGet();
            }
        }
    };


    private LoaderManager.LoaderCallbacks<ServiceException> mSubmitLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle bundle) {
            // Only submitting shows a loading dialog, and hideLoading(417) closes it when the
            // result arrives.
            if (417 == id) {
                LoaderUtils.showLoading(mActivity, 417);
            }
            return new RepairTask(mActivity, bundle);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException exception) {


            // Each loader is destroyed as soon as it reports, so a later init with the same id
            // starts a fresh task.
            mActivity.getLoaderManager().destroyLoader(loader.getId());

            RepairTask repairTask = (RepairTask) loader;
            int loaderId = loader.getId();
            if (417 == loaderId) {
                LoaderUtils.hideLoading(417);

                if (exception.isValid()) {
                    ToastUtils.show(mActivity, R.string.life_repair_submit_success);
                    // On success the form closes by acting as a back press on the host activity.
                    mActivity.onBackPressed();
                } else {
                    ToastUtils.show(mActivity, exception.getUserMessage());
                }
            } else if (426 == loaderId) {
                if (exception.isValid()) {
                    // The types come from the task's repairTypes field. Only a successful load
                    // makes the form visible; a failure shows the error view with its retry.
                    mRepairType.initTypelist(repairTask.repairTypes);
                    mErrorView.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                    mContentView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };
}
