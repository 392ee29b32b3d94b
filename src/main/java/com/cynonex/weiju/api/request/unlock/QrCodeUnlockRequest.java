package com.cynonex.weiju.api.request.unlock;

import com.cynonex.weiju.api.response.unlock.QrCodeUnlockResponse;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Opens the door whose QR code was scanned.
 */
public class QrCodeUnlockRequest extends AsyncCallback<QrCodeUnlockResponse> {
    private String qrCode;

    public QrCodeUnlockRequest(String qrCode) {
        this.qrCode = qrCode;
    }
}
