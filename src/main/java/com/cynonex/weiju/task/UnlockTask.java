/*
 * Sends an unlock request either by QR code string or by SIP number, chosen by loader ID, with the
 * value taken from the argument bundle. Each path checks the bundle, builds its request with a
 * matching callback and starts it; the callback then writes the final result.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.unlock.QrCodeUnlockRequest;
import com.cynonex.weiju.api.request.unlock.SipUnlockRequest;
import com.cynonex.weiju.result.ServiceException;

public class UnlockTask extends BaseLoader {

	public UnlockTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
    public void onLoad(int loaderID) {
		// 449 selects the QR path and 450 the SIP path; other IDs do nothing.
		switch (loaderID) {
			case 449:
				unlockByQrCode();
				break;
            case 450:
                unlockBySip();
                break;
			default:
				break;
		}
	}

    /**
     * 二维码开锁
     */
    private void unlockByQrCode() {
        if (this.arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        // Only the key's presence is checked; a missing key gives code 515 and no request is sent.
        if (!this.arguments.containsKey("extra.unlock.qrcode")) {
            result = new ServiceException(
                    515, "no qrcode string.");
            return;
        }

        String qrCode = this.arguments.getString("extra.unlock.qrcode");
        QrCodeUnlockRequest request = new QrCodeUnlockRequest(
                qrCode);
        // The callback holds this task and writes result and loading on it when the reply
        // succeeds.
        request.setCallback(new UnlockQrCallback(this, request));

        start(request);
    }
    

    /**
     * SIP通道开锁
     */
    private void unlockBySip() {
        if (this.arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        // Same checks as the QR path: a null bundle gives NULL_BUNDLE and a missing SIP key gives
        // code 515.
        if (!this.arguments.containsKey("extra.unlock.sipnum")) {
            result = new ServiceException(
                    515, "no sip number.");
            return;
        }

        String sipNum = this.arguments.getString("extra.unlock.sipnum");
        SipUnlockRequest request = new SipUnlockRequest(
                sipNum);
        request.setCallback(new UnlockSipCallback(this, request));

        start(request);
    }
}
