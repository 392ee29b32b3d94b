/*
 * Takes the phone number for the first register step and hands it on to the next step. A watcher
 * keeps the next button enabled only while the trimmed text has exactly the resource-defined
 * length. A click copies this fragment's arguments, adds the number and the verification step's
 * tag, and starts a new RegisterActivity with them.
 */
package com.cynonex.weiju.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.AppConfig;

/**
 * First register step: the phone number. The next button (tag 280) is enabled once the number
 * has R.integer.phone_number_length digits and opens RegisterActivity on
 * RegisterVerificationFragment with the number, keeping this step's arguments.
 */
public class RegisterPhonenumberFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RegisterPhonenumberFragment.class.getCanonicalName();

    /**
     * Exact length required, read from resources in onCreate before the view and the watcher
     * exist.
     */
    private int PHONE_NUMBER_LENGTH;

    private EditText mPhoneEditText;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PHONE_NUMBER_LENGTH = getResources().getInteger(R.integer.phone_number_length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_phonenumber, null);
        mPhoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
        mNextButton = (Button) view.findViewById(R.id.nextButton);

        mPhoneEditText.addTextChangedListener(mPhoneWatcher);
        // Disabled until the watcher sees a valid length, since the watcher only runs on edits.
        mNextButton.setEnabled(false);
        mNextButton.setTag(280);
        mNextButton.setOnClickListener(this);
        return view;
    }

    private TextWatcher mPhoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the count of trimmed characters is checked: were the length 11, 10 or 12
            // characters would disable the button and any 11 would enable it.
            mNextButton.setEnabled(s.toString().trim().length() == PHONE_NUMBER_LENGTH);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 280:
                startVerificationActivity();
                break;
            default:
                break;
        }
    }

    private void startVerificationActivity() {
        // A copy, so adding the step keys leaves this fragment's own arguments unchanged, while
        // the command and account key still reach the later steps.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        // This tag makes RegisterActivity host the verification step.
        bundle.putString("com.cynonex.weiju.fragment", RegisterVerificationFragment.TAG);
        bundle.putString("com.cynonex.weiju.phonenumber", mPhoneEditText.getText().toString().trim());
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            // The slide animation runs only when transitions are enabled in the app config.
            getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
}
