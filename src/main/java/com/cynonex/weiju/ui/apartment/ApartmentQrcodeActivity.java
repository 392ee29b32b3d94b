package com.cynonex.weiju.ui.apartment;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.DeviceTask;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.StorageUtils;

/**
 * Shows the QR code of the current apartment's door device. DeviceTask 3880 draws it from the
 * code the apartment holds; a code drawn before is read back from the file DeviceTask keeps in
 * the qrcode folder. An apartment without a code yet first gets the device's code from the server
 * (DeviceTask 3879). Someone who scans it with the app's scanner logs in to this apartment
 * (WeijuCaptureActivity type "1").
 */
public class ApartmentQrcodeActivity extends BaseActivity {

    protected ImageView mQrImageView;
    protected TextView mNameTextView;
    protected TextView mTipTextView;

    protected ApartmentInfo mApartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apartment_qrcode_title);

        mQrImageView = (ImageView) findViewById(R.id.qrImageView);
        mNameTextView = (TextView) findViewById(R.id.nameTextView);
        mTipTextView = (TextView) findViewById(R.id.tipTextView);

        mApartment = AccountSettings.getCurrentApartment(this);
        if (mApartment == null) {
            mTipTextView.setText(R.string.apartment_qrcode_empty);
            return;
        }
        mNameTextView.setText(ApartmentListActivity.nameOf(mApartment));
        loadQrcode(getFirstLoaderId());
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_apartment_qrcode;
    }

    /** 3880 draws the code the apartment holds; 3879 gets the device's code from the server. */
    protected int getFirstLoaderId() {
        return 3880;
    }

    /** Called when the code shows; mApartment then holds the stored apartment. */
    protected void onQrcodeShown() {
    }

    final void loadQrcode(int id) {
        Bundle args = new Bundle();
        args.putString("extra.device.id", mApartment.getDeviceId());
        LoaderUtils.showLoading(this, id);
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, mDeviceLoaderCallbacks);
    }

    // loader ids: 3880 draw the stored code, 3879 fetch the device's code
    private LoaderManager.LoaderCallbacks<ServiceException> mDeviceLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new DeviceTask(ApartmentQrcodeActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            getLoaderManager().destroyLoader(loader.getId());
            LoaderUtils.hideLoading(loader.getId());
            DeviceTask task = (DeviceTask) loader;

            ApartmentInfo stored = AccountSettings.getCurrentApartment(ApartmentQrcodeActivity.this);
            if (stored != null) {
                mApartment = stored;
            }
            // 3880 leaves no bitmap when the code was drawn before: it is read back from its file.
            Bitmap bitmap = task.qrCodeBitmap;
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(StorageUtils.getRootPath() + "qrcode/"
                        + mApartment.getDeviceId() + ".png");
            }

            if (bitmap != null) {
                mQrImageView.setImageBitmap(bitmap);
                onQrcodeShown();
            } else if (loader.getId() == 3880) {
                loadQrcode(3879);
            } else if (data.isValid()) {
                mTipTextView.setText(R.string.apartment_qrcode_empty);
            } else {
                mTipTextView.setText(data.getUserMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };
}
