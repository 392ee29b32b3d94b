package com.cynonex.weiju.ui.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cynonex.weiju.R;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * Invites family members to the current apartment: shows the apartment's QR code, as
 * ApartmentQrcodeActivity does, for them to scan with the app, and shares the apartment's QR
 * content (the invitation text the server gives with the device's code, DeviceTask 3879) through
 * any app that sends text (share button, 277).
 */
public class ApartmentInviteActivity extends ApartmentQrcodeActivity {

    private View mShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The button is looked up after super, which already starts loading the code.
        super.onCreate(savedInstanceState);
        setTitle(R.string.apartment_invite_title);
        mShareButton = findViewById(R.id.shareButton);
        mShareButton.setTag(277);
        mShareButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_apartment_invite;
    }

    /** Without the invitation text the device's code is fetched from the server first. */
    @Override
    protected int getFirstLoaderId() {
        return TextUtils.isEmpty(mApartment.getQrContent()) ? 3879 : 3880;
    }

    @Override
    public void onClick(View v) {
        if ((Integer) v.getTag() == 277) {
            share();
        } else {
            super.onClick(v);
        }
    }

    private void share() {
        if (mApartment == null || TextUtils.isEmpty(mApartment.getQrContent())) {
            ToastUtils.show(this, R.string.apartment_invite_no_content);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mApartment.getQrContent());
        startActivity(Intent.createChooser(intent, getString(R.string.apartment_invite_share)));
    }
}
