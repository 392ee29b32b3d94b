/*
 * A dialog fragment that shows a live grid of elevator states and a button for calling an
 * elevator. It drives two loaders on the activity's LoaderManager through one callback object. Id
 * 291 fetches the elevator list, and after each result it schedules the next fetch one second
 * later. Id 292 is started by loadElevatorCall, and its result sets key.elevator.called in
 * AccountSettings to true on success or false on failure. That stored flag decides whether the
 * button looks idle with the dialog cancelable, or in progress with the dialog locked.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.api.response.elevator.ElevatorInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.ElevatorTipPage;
import com.cynonex.weiju.ui.homepage.discovery.ElevatorStateAdapter;
import com.cynonex.weiju.ui.homepage.discovery.ElevatorStateItem;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ElevatorDialog extends DialogFragment implements
        View.OnClickListener {

    public final static String TAG = ElevatorDialog.class.getCanonicalName();

    TextView mBiddingTextView;
    GridView mStateGridView;
    TextView mErrorTipTextView;
    private DialogCallback mCallback;
    private List<ElevatorStateItem> mElevatorStateList;
    /**
     * Replaced by a new adapter on every successful list result.
     */
    ElevatorStateAdapter mElevatorStateAdapter;

    public static ElevatorDialog newInstance(Bundle bundle) {
        ElevatorDialog frag = new ElevatorDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wired here because onActivityCreated runs after onCreateView, so the bidding view
        // already exists.
        mBiddingTextView.setTag(Integer.valueOf(112));
        mBiddingTextView.setOnClickListener(this);

        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.dialog_width);
        // Sets the width from the dialog_width dimension and lets the height follow the content.
        getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View v) {
        // Code 112 marks the bidding view; it switches to the in-progress look and becomes
        // unclickable, so it cannot be pressed twice. Code 263 dismisses the dialog. After either,
        // and for any other code, the callback receives the code and the fragment's tag.
        int cmd = (Integer) v.getTag();
        switch (cmd) {
            case 112:
                mBiddingTextView.setClickable(false);
                mBiddingTextView.setText(R.string.general_elevator_biding_inprocess);
                mBiddingTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mBiddingTextView.setTextColor(getResources().getColor(R.color.general_basic));
                break;
            case 263: // 关闭对话框
                dismiss();
                break;
        }
        if (mCallback != null) {
            mCallback.callback(v, cmd, getTag());
        }
    }

    /**
     * 加载回调
     */
    LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle bundle) {
            Loader<ServiceException> loader = null;
            // Both ids build the same ElevatorTipPage loader from the bundle; any other id returns
            // null.
            if (id == 291) {
                loader = new ElevatorTipPage(getActivity(), bundle);
            } else if (id == 292) {
                loader = new ElevatorTipPage(getActivity(), bundle);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader,
                ServiceException e) {
            // A result can arrive after the fragment has lost its activity; with no context or
            // LoaderManager available, the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // Destroying the finished loader lets the next initLoader with the same id build a
            // fresh loader instead of delivering this cached result again.
            getActivity().getLoaderManager().destroyLoader(loader.getId());

            switch (loader.getId()) {
                case 291:
                    if (e.isValid()) {
                        ElevatorTipPage task = (ElevatorTipPage) loader;
                        // With an empty list nothing is shown or updated, but the delayed reload
                        // below is still scheduled.
                        int itemCount = task.elevatorListResult.getElevatorInfos().size();
                        if (itemCount > 0) {
                            // 展示界面
                            initElevatorData(task.elevatorListResult.getElevatorInfos());
                            if (mStateGridView != null) {
                                mStateGridView.setAdapter(mElevatorStateAdapter);
                                mErrorTipTextView.setVisibility(View.GONE);
                                mStateGridView.setVisibility(View.VISIBLE);
                                // One column per elevator, so three elevators lay out as a single
                                // row of three cells.
                                mStateGridView.setNumColumns(itemCount);
                            }

                            // Reads again the flag written by the 292 result, so each refresh
                            // shows the button for the last call outcome. The stored value must be
                            // a Boolean for the unboxing cast.
                            boolean isBidding = (Boolean) AccountSettings.get(
                                    getActivity(),
                                    "key.elevator.called");
                            setBiddingView(isBidding);
                        }
                    } else { // 展示异常信息
                        if (mStateGridView != null) {
                            mStateGridView.setVisibility(View.GONE);
                        }

                        if (mErrorTipTextView != null) {
                            mErrorTipTextView.setText(e.getUserMessage());
                            mErrorTipTextView.setVisibility(View.VISIBLE);
                        }

                        boolean isBidding = (Boolean) AccountSettings.get(
                                getActivity(),
                                "key.elevator.called");
                        if (e.getCode() != 263 && !isBidding) {
                        }

                        // After an error result the dialog can always be closed, whatever the flag
                        // says.
                        setCancelable(true);
                    }

                    // 电梯数据刷新
                    if (e.getCode() != ServiceException.SysErrorCode.EVEL_NO_SUPPORT) {
                        // Polling repeats every 1000 ms for every result except EVEL_NO_SUPPORT.
                        // The activity check skips reloads once detached.
                        mBiddingTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    loadElevatorList();
                                }
                            }
                        }, 1000);
                    }
                    break;
                case 292:
                    if (e.isValid()) {
                        // Only the flag is written here. The button changes on the next
                        // successful, non-empty 291 result through setBiddingView.
                        AccountSettings.put(getActivity(), "key.elevator.called", true);
                    } else {
                        AccountSettings.put(getActivity(), "key.elevator.called", false);
                        // The failure text from the service is shown as a toast; the list area is
                        // left as it is.
                        ToastUtils.show(getActivity(), e.getUserMessage());
                    }
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Starts the first list load; each finished list load then schedules the next one.
        loadElevatorList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            Logger2.info("weiju_test","activity isn't null");
            // Stops both loaders so that their results no longer reach mLoaderCallbacks.
            getActivity().getLoaderManager().destroyLoader(
                    291);
            getActivity().getLoaderManager().destroyLoader(
                    292);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, because that call builds the dialog with
        // the chosen theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        Dialog dia = super.onCreateDialog(savedInstanceState);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own drawing visible.
        dia.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_elevator, null);
        mBiddingTextView = (TextView) mainView.findViewById(R.id.biddingTextView);
        mStateGridView = (GridView) mainView.findViewById(R.id.stateGridView);
        mErrorTipTextView = (TextView) mainView.findViewById(R.id.elevatorErrorTextView);
        // Each new view starts in the not-called state: the flag is cleared and the button is
        // shown idle, so an earlier call outcome does not carry over.
        AccountSettings.put(getActivity(), "key.elevator.called", false);
        setBiddingView(false);
        return mainView;
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    /**
     * True locks the dialog so it cannot be cancelled and shows the button as an unclickable
     * in-progress label. False restores the clickable call button and allows cancelling.
     */
    public void setBiddingView(boolean isBidding) {
        if (!isBidding) {
            setCancelable(true);
            mBiddingTextView.setClickable(true);
            mBiddingTextView.setText(R.string.general_bidding_elevator);
            mBiddingTextView.setBackgroundResource(R.drawable.bg_btn_general_dialog_bottom_btn);
            mBiddingTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            setCancelable(false);
            mBiddingTextView.setClickable(false);
            mBiddingTextView.setText(R.string.general_elevator_biding_inprocess);
            mBiddingTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mBiddingTextView.setTextColor(getResources().getColor(R.color.general_basic));
        }
    }

    public void loadElevatorList() {
        if (getActivity() != null) {
            // Destroying and then initialising forces a new request. initLoader alone would reuse
            // an existing 291 loader and its last result.
            getActivity().getLoaderManager().destroyLoader(
                    291);
            Bundle bundle = new Bundle();
            getActivity().getLoaderManager().initLoader(
                    291, bundle,
                    mLoaderCallbacks);

        }
    }

    public void loadElevatorCall() {
        if (getActivity() != null) {
            // Uses the same restart pattern for the call loader; the outcome arrives in
            // onLoadFinished under id 292.
            getActivity().getLoaderManager().destroyLoader(
                    292);
            Bundle bundle = new Bundle();
            getActivity().getLoaderManager().initLoader(
                    292, bundle,
                    mLoaderCallbacks);
        }
    }

    /**
     * 初始化电梯数据
     *
     * @param elevatorInfos 电梯状态信息
     */
    final void initElevatorData(List<ElevatorInfo> elevatorInfos) {
        ElevatorStateItem item;
        // A new list and adapter are built for every result rather than updating the old ones.
        // Each ElevatorInfo becomes one item holding its name, state and number.
        mElevatorStateList = new ArrayList<ElevatorStateItem>();
        for (int i = 0; i < elevatorInfos.size(); i++) {
            item = new ElevatorStateItem(elevatorInfos.get(i).getName(),
                    elevatorInfos.get(i).getState(), elevatorInfos.get(i)
                    .getNumber());
            mElevatorStateList.add(item);
        }
        mElevatorStateAdapter = new ElevatorStateAdapter(getActivity(),
                mElevatorStateList);
    }

}
