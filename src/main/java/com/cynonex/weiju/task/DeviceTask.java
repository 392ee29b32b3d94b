/*
 * Runs device jobs for a loader, and onLoad chooses the job by id. A network job checks the extras
 * Bundle and builds a request. It attaches a callback from this package that writes the reply into
 * a package-private field and sets result and loading, then calls start. Follow-up steps read that
 * field only after result is valid. The local jobs read the database helpers directly, and callers
 * read the outcome from the public fields or from getters such as getBindStatus and getQrContent.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.net.request.device.ApartmentListRequest;
import com.cynonex.weiju.net.request.device.BindPhoneRequest;
import com.cynonex.weiju.net.request.device.DeviceInfoRequest;
import com.cynonex.weiju.net.request.device.DeviceStatusRequest;
import com.cynonex.weiju.net.request.device.UnbindDeviceRequest;
import com.cynonex.weiju.net.response.device.ApartmentItem;
import com.cynonex.weiju.net.response.device.ApartmentListResponse;
import com.cynonex.weiju.net.response.device.BindPhoneResponse;
import com.cynonex.weiju.net.response.device.DeviceInfoResponse;
import com.cynonex.weiju.net.response.device.DeviceStatusResponse;
import com.cynonex.weiju.net.response.device.UserItem;
import com.cynonex.weiju.db.base.Apartment;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.data.ApartmentFamilyHelper;
import com.cynonex.weiju.db.user.UserHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.utils.StorageUtils;
import com.zxing.encoding.EncodeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceTask extends BaseLoader {

    public static final String TAG = DeviceTask.class.getCanonicalName();

    /**
     * Filled by ApartmentListCallback; syncUsers reads it only when result is valid and the field
     * is non-null.
     */
    ApartmentListResponse apartmentResponse;
    /**
     * Replaced from the database by loadApartments, or by saveApartments after a device status
     * fetch.
     */
    public List<Apartment> apartmentList;

    // 生成二维码
    public Bitmap qrCodeBitmap;
    /**
     * Set from the extras by each device job; UnbindCallback reads it to decide which current
     * apartment and stored users to remove.
     */
    public String deviceId;
    /**
     * Current apartment from AccountSettings, set by generateQrCode and fetchDeviceInfo; null if
     * none is saved.
     */
    public ApartmentInfo user;

    // 应用绑定
    DeviceInfoResponse deviceInfoResponse;

    // 手机号绑定
    BindPhoneResponse bindResponse;

    // 设备状态
    DeviceStatusResponse deviceStatusResponse;

    // 同步享居成员
    public List<ApartmentInfo> userList;

    public DeviceTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public void onLoad(int id) {
        // An id not listed here does nothing and leaves result as it was.
        switch (id) {
            case 3874:
                unbindDevice();
                break;

            case 3880:
                generateQrCode();
                break;

            case 3883:
                loadApartments();
                break;

            case 3879:
                fetchDeviceInfo();
                break;

            case 3881:
                requestBindPhone();
                break;

            case 3882:
                fetchDeviceStatus();
                break;

            case 3876:
                syncUsers();
                break;

            case 3877:
                loadUsers();
                break;
        }
    }

    // 解除与设备的绑定
    private void unbindDevice() {

        // A missing Bundle gives NULL_BUNDLE before any request is built; every job that reads
        // extras starts with this same guard.
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        // The cast throws ClassCastException if the extra is present but is not a String.
        deviceId = (String) arguments.get("extra.device.id");

        if (deviceId == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no device id");
            return;
        }

        UnbindDeviceRequest request = new UnbindDeviceRequest(deviceId);

        // On success UnbindCallback uses deviceId to clear the matching current apartment and
        // delete stored users.
        request.setCallback(new UnbindCallback(this, request));

        start(request);
    }

    /**
     * 生成二维码：
     */
    private void generateQrCode() {

        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        deviceId = (String) arguments.get("extra.device.id");

        if (deviceId == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no device id");
            return;
        }

        user = AccountSettings.getCurrentApartment(context);
        // The path is the storage root plus qrcode/<deviceId>.png, so device id A1 gives
        // qrcode/A1.png under the root; fetchDeviceInfo builds the same path.
        String qrCodeFile = StorageUtils.getRootPath() + "qrcode/" + deviceId + ".png";
        // With no current apartment or an empty QR string nothing is drawn, qrCodeBitmap keeps its
        // earlier value and result is not set here.
        if (user != null
                && !TextUtils.isEmpty(user.getQrCode())) {

            // regenerate when the stored QR version is outdated or the image is missing
            if (!"2".equals(AccountSettings.getString(context, "key.version.qrcode"))
                    || !new File(qrCodeFile).exists()) {

                // Encodes the QR string as a 200 by 200 bitmap and saves it to the path. It then
                // stores the marker "2", so later calls skip drawing while the file exists.
                qrCodeBitmap = EncodeHandler.createCode(user
                                .getQrCode(),
                        null, 200, 200,
                        null);
                StorageUtils.saveBitmap(qrCodeBitmap, qrCodeFile);
                AccountSettings.put(context, "key.version.qrcode",
                        "2");
            }
        }
    }

    /**
     * 获取设备信息，成功后更新账户
     */
    private void fetchDeviceInfo() {

        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        deviceId = (String) arguments.get("extra.device.id");

        // Unlike the other jobs, this one rejects an empty id as well as a null one.
        if (TextUtils.isEmpty(deviceId)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no device id");
            return;
        }

        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest(deviceId);

        deviceInfoRequest.setCallback(new DeviceInfoCallback(this, deviceInfoRequest));

        // The check below and the later reads of deviceInfoResponse assume that, by the time start
        // returns, DeviceInfoCallback has set result.
        start(deviceInfoRequest);

        if (!result.isValid()) {
            return;
        }

        UserHelper userHelper = UserHelper.getInstance(context);

        if (TextUtils.isEmpty(deviceId)) {
            result = new ServiceException(ServiceException.ResultCode.FAILED, "deviceID is null");
            loading = false;
            return;
        }

        user = AccountSettings.getCurrentApartment(context);

        if (user == null) {
            return;
        }
        // The old QR string is kept so the image is redrawn whenever the server sends a different
        // one.
        String oldQrCode = user.getQrCode();
        user.setQrCode(deviceInfoResponse.getQrCode());
        user.setQrContent(deviceInfoResponse.getQrContent());
        // The stored user row gets the new QR code and content first, and the saved current
        // apartment gets them at the end of the method.
        userHelper.update(user);

        String qrCodeFile = StorageUtils.getRootPath() + "qrcode/" + deviceId + ".png";
        // Redraws when any one of three things holds: the QR string changed, the image file is
        // missing, or the version marker is not "2". For example, the same string, an existing
        // file and marker "2" skip drawing.
        if (!deviceInfoResponse.getQrCode().equals(oldQrCode)
                || !new File(qrCodeFile).exists()
                || !"2".equals(AccountSettings.getString(context, "key.version.qrcode"))) {
            qrCodeBitmap = EncodeHandler.createCode(
                    deviceInfoResponse.getQrCode(), null, 200, 200, null);
            StorageUtils.saveBitmap(qrCodeBitmap, qrCodeFile);
            AccountSettings.put(context, "key.version.qrcode", "2");
        }

        AccountSettings.saveApartment(context, user);
    }

    /**
     * 执行手机号绑定请求
     */
    private void requestBindPhone() {

        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        deviceId = (String) arguments.get("extra.device.id");

        if (deviceId == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no device id");
            return;
        }

        // Only the key's presence is checked, so a key mapped to null passes and phoneNumber is
        // then null.
        if (!arguments.containsKey("extra.account.phonenum")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no phone number");
            return;
        }

        String phoneNumber = (String) arguments.get("extra.account.phonenum");

        BindPhoneRequest bindPhoneRequest = new BindPhoneRequest(deviceId, phoneNumber);

        bindPhoneRequest.setCallback(new BindPhoneCallback(this, bindPhoneRequest));

        start(bindPhoneRequest);
    }

    /**
     * Returns CODE_NOT_READY (-6) until BindPhoneCallback stores a response, then the server's
     * status value.
     */
    public int getBindStatus() {
        if (bindResponse == null) {
            return CODE_NOT_READY;
        } else {
            return bindResponse.getStatus();
        }
    }

    /**
     * Returns -1 before a bind response exists, otherwise the response's result code.
     */
    public int getBindMessage() {
        if (bindResponse == null) {
            return -1;
        } else {
            return bindResponse.getResultCode();
        }
    }

    /**
     * Reads apartments from the local database only and reports SUCCESS without any network call.
     */
    private void loadApartments() {
        apartmentList = ApartmentFamilyHelper.getInstance(context).getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void fetchDeviceStatus() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        deviceId = (String) arguments.get("extra.device.id");

        if (deviceId == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no device id");
            return;
        }

        DeviceStatusRequest request = new DeviceStatusRequest(deviceId);

        request.setCallback(new DeviceStatusCallback(this, request));

        start(request);

        // If result is invalid, the stored apartments are left unchanged; otherwise the server's
        // list replaces them.
        if (!result.isValid()) {
            return;
        }

        saveApartments(deviceStatusResponse.getApartments());
    }

    // 从服务器端同步已绑定设备的用户列表，然后更新数据库
    private void syncUsers() {

        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        // ApartmentListCallback fills apartmentResponse, which is saved below only if result is
        // valid.
        ApartmentListRequest request = new ApartmentListRequest();
        request.setCallback(new ApartmentListCallback(this, request));
        start(request);

        if (result.isValid() && apartmentResponse != null) {
            saveUsers(apartmentResponse.getUsers());
        }
        // Members are reloaded from the database even when the request failed, so userList still
        // holds the stored rows.
        userList = UserHelper.getInstance(context).getAll();
    }

    private void loadUsers() {
        userList = UserHelper.getInstance(context).getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Clears the apartment table, saves one Apartment per server item, then rereads apartmentList
     * from the helper so it shows what was stored; an empty list leaves the table empty.
     */
    private void saveApartments(List<ApartmentItem> items) {

        ApartmentFamilyHelper helper = ApartmentFamilyHelper.getInstance(context);
        helper.clear();

        apartmentList = new ArrayList<>();
        for (ApartmentItem item : items) {

            Apartment apartment = new Apartment();
            apartment.setId(item.getId());
            apartment.setName(item.getName());
            apartment.setCode(item.getCode());
            apartment.setAddress(item.getAddress());
            apartmentList.add(apartment);
        }

        helper.saveAll(apartmentList);

        apartmentList = helper.getAll();
    }

    /**
     * Replaces all stored members with the server list and marks each entry as bound. An entry is
     * marked current only when its device id equals the current apartment's; with no current
     * apartment, none is.
     */
    private void saveUsers(List<UserItem> items) {

        ApartmentInfo current = AccountSettings.getCurrentApartment(context);
        List<ApartmentInfo> apartmentInfos = new ArrayList<>();

        UserHelper helper = UserHelper.getInstance(context);
        helper.clear();
        for (UserItem item : items) {
            ApartmentInfo apartmentInfo = new ApartmentInfo();
            apartmentInfo.setId(item.getId());
            apartmentInfo.setDeviceId(item.getDeviceId());
            apartmentInfo.setName(item.getName());
            apartmentInfo.setAddress(item.getAddress());
            apartmentInfo.setPhone(item.getPhone());
            apartmentInfo.setAvatar(item.getAvatar());
            apartmentInfo.setBound(true);
            apartmentInfo.setRole(item.getRole());

            if (current != null
                    && current.getDeviceId().equals(item.getDeviceId())) {
                apartmentInfo.setCurrent(true);
            } else {
                apartmentInfo.setCurrent(false);
            }

            apartmentInfos.add(apartmentInfo);
        }
        helper.saveAll(apartmentInfos);
    }

    /**
     * Returns null until DeviceInfoCallback has stored a response.
     */
    public String getQrContent() {
        if (deviceInfoResponse == null) {
            return null;
        } else {
            return deviceInfoResponse.getQrContent();
        }
    }

    /**
     * Two pairs share a value (CODE_FAILED and CODE_UNKNOWN are -1, CODE_DONE and CODE_SUCCESS are
     * 1), so a returned value cannot tell the two names apart.
     */
    public static final int CODE_FAILED = -1;
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_NONE = 0;
    public static final int CODE_DONE = 1;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NO_NETWORK = -2;
    public static final int CODE_SERVER_ERROR = -3;
    public static final int CODE_TIMEOUT = -4;
    public static final int CODE_CANCELLED = -5;
    public static final int CODE_NOT_READY = -6;
}
