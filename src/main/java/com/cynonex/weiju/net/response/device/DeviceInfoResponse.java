package com.cynonex.weiju.net.response.device;

/**
 * The QR code of a door device: its image URL and its content.
 */
public class DeviceInfoResponse {

    private String qrCode;
    private String qrContent;

    public String getQrCode() {
        return qrCode;
    }

    public String getQrContent() {
        return qrContent;
    }
}
