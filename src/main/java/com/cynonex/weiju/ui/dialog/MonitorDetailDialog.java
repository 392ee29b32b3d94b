/*
 * A dialog fragment that offers two actions for one monitor device passed in its arguments, using
 * the device's name as its title. onCreate reads the device from the arguments, and onCreateView
 * builds the views and shows the name. onActivityCreated then tags and wires the two choices. A
 * click reports the choice code with the fragment's tag to the DialogCallback and then closes the
 * dialog.
 */
package com.cynonex.weiju.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.MonitorDevice;

public class MonitorDetailDialog extends DialogFragment implements
        View.OnClickListener {

    public final static String TAG = MonitorDetailDialog.class.getCanonicalName();

    private TextView mTitleTextView;
    private TextView mSetCommonUseTextView;
    private TextView mSetFullscreenTextView;
    private MonitorDevice mMonitorDevice;
    private DialogCallback mCallback;

    public static MonitorDetailDialog newInstance(Bundle bundle) {
        MonitorDetailDialog frag = new MonitorDetailDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback receives code 84 for the common-use view and 86 for the fullscreen view.
        // They are set here because the views exist once onCreateView has returned.
        mSetCommonUseTextView.setTag(Integer.valueOf(84));
        mSetFullscreenTextView.setTag(Integer.valueOf(86));

        mSetCommonUseTextView.setOnClickListener(this);
        mSetFullscreenTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int cmd = (Integer) v.getTag();
        // All codes share one path, and the callback runs before dismiss.
        switch (cmd) {
            case 84:
            case 86:
            default:
                if (mCallback != null) {
                    mCallback.callback(v, cmd, getTag());
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a MonitorDevice under this key, because onCreateView calls
        // getName on it.
        mMonitorDevice = (MonitorDevice) getArguments().get("com.cynonex.weiju.monitordevice");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dia = super.onCreateDialog(savedInstanceState);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.dialog_main_monitor_item_detail, null);
        mTitleTextView = (TextView) mainView.findViewById(R.id.titleTextView);
        mTitleTextView.setText(mMonitorDevice.getName());
        mSetCommonUseTextView = (TextView) mainView.findViewById(R.id.commonUseTextView);
        mSetFullscreenTextView = (TextView) mainView.findViewById(R.id.fullScreenTextView);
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

}
