/*
 * Keeps the local square photo groups in PhotoSquareRecordHelper in step with the server, flattens
 * them for display, and summarises them per account. Sync pages through DeviceRequest results with
 * the same checkpoint rules as PhotoFamilyTask, merging each page by group key. The summary
 * operation can first request a GroupInfo, store its counts per account in AccountSettings and
 * merge it like a page, then totals that account's local groups. Each request is given a callback
 * holding this task, and pendingResponse, groupInfo and result are read right after start returns.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.db.data.PhotoSquareRecordHelper;
import com.cynonex.weiju.net.request.photo.DeviceRequest;
import com.cynonex.weiju.net.request.photo.GroupInfoRequest;
import com.cynonex.weiju.net.response.photo.DeviceResult;
import com.cynonex.weiju.net.response.photo.GroupInfo;
import com.cynonex.weiju.net.response.photo.MediaInfo;
import com.cynonex.weiju.net.response.photo.PhotoInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.image.PhotoRecordDisplayItem;
import com.cynonex.weiju.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoSquareTask extends BaseLoader {
    private static final String TAG = PhotoFamilyTask.class.getCanonicalName();

    public List<PhotoSquare> photoSquares;
    public List<PhotoRecordDisplayItem> photoItems;
    public long insertedCount;
    public long albumId;
    public int currentIndex;
    public int groupCount;
    public int resourceCount;
    public int supportCount;
    DeviceResult pendingResponse;
    GroupInfo groupInfo;
    private int currentOffset = 0;

    public PhotoSquareTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 1:
                syncPhotoSquares();
                break;
            case 3:
                loadPhotoSquares();
                break;
            case 356:
                loadAllPhotos();
                break;
            case 466:
                loadAccountSummary();
                break;
            default:
                break;
        }
    }

    private void syncPhotoSquares() {
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(context);
        if (apartmentInfo != null) {
            String key = "key.album.sync.res.id." + apartmentInfo.getApartmentId();
            // This is the same key string PhotoFamilyTask uses, so both syncs read and write one
            // checkpoint value per apartment.
            long checkTo = (Long) AccountSettings.get(context, key);
            currentOffset = 0;
            insertedCount = 0;
            // Pages through the server until the last synced resource id is reached.
            while (currentOffset != -1) {
                // Each pass requests the page at currentOffset; savePhotoPage moves currentOffset
                // on, or sets it to -1 when the server has no more pages.
                requestPage();
                if (result.isValid()) {
                    savePhotoPage(pendingResponse);
                    pendingResponse = null;
                    // With checkTo 40, a next offset of 60 requests another page, while 20 or -1
                    // stops and saves the latest resId as the new checkpoint.
                    if (currentOffset != -1 && currentOffset > checkTo) {
                        continue;
                    }
                    PhotoSquareRecordHelper helper = PhotoSquareRecordHelper
                            .getInstance(context);
                    PhotoSquare first = helper.getLatest();
                    long lastId = 0;
                    if (first != null) {
                        lastId = first.getResId();
                    }
                    AccountSettings.put(context, key, lastId);
                    break;
                } else {
                    break;
                }
            }
            // Rows inserted before a failed page still make the sync succeed; for example, 3
            // inserted rows and then an error yields SUCCESS.
            if (!result.isValid() && insertedCount > 0) {
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }

            if (result.isValid()) {
                loadPhotoSquares();
            } else {
                // On an error with nothing inserted, stored rows are still returned while result
                // keeps the error.
                photoSquares = PhotoSquareRecordHelper.getInstance(context).getAll();
            }
        } else {
            result = new ServiceException(3);
        }
    }

    private void requestPage() {
        DeviceRequest request = new DeviceRequest(currentOffset, -1);
        // DeviceResultCallback is given this task; the loop then reads result and pendingResponse.
        request.setCallback(new DeviceResultCallback(this, request));
        start(request);
    }

    private void loadPhotoSquares() {
        PhotoSquareRecordHelper helper = PhotoSquareRecordHelper.getInstance(context);
        photoSquares = helper.getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void loadAllPhotos() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            albumId = mArguments.getLong("extra.id", 0);
            int offset = mArguments.getInt("extra.offset", 0);
            String accountKey = mArguments
                    .getString("extra.account.key", "");

            PhotoSquareRecordHelper helper = PhotoSquareRecordHelper.getInstance(context);

            // An empty or missing extra.account.key selects all groups; otherwise only that
            // account's groups are flattened.
            if (TextUtils.isEmpty(accountKey)) {
                photoSquares = helper.getAll();
            } else {
                photoSquares = helper.getByAccount(accountKey);
            }

            photoItems = new ArrayList<PhotoRecordDisplayItem>();

            int i = 0;
            for (PhotoSquare square: photoSquares) {
                List<MediaInfo> photoArr = square.getMediaList();

                // i restarts at 0 for each group, so each item's index is its position within its
                // own group.
                i = 0;
                for (MediaInfo photo: photoArr) {
                    PhotoRecordDisplayItem item = new PhotoRecordDisplayItem();
                    item.setDescription(square.getDescription());
                    item.setTime(square.getTime());
                    item.setNickname(square.getUploader().getNickname());
                    item.setCount(photoArr.size());
                    item.setIndex(i);
                    item.setUrl(StorageUtils.getPhotoUrl(photo));

                    // With groups of 2 and 3 photos, the chosen group second and an offset of 2,
                    // currentIndex is 4; without a match it keeps its earlier value.
                    if (square.getId() == albumId && i == offset) {
                        currentIndex = photoItems.size();
                    }

                    photoItems.add(item);
                    i++;
                }
            }

            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        }
    }

    private void loadAccountSummary() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            final String accountKey = mArguments
                    .getString("extra.account.key", "");
            // Without extra.sync_server, the server step is skipped and the summary comes from
            // local rows only.
            boolean syncServer = mArguments.getBoolean("extra.sync_server", false);
            if (syncServer) {
                syncGroupCounts(accountKey);
            } else {
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }
            // If the server step ends in error, photoSquares and the totals are not updated.
            if (result.isValid()) {
                PhotoSquareRecordHelper helper = PhotoSquareRecordHelper
                        .getInstance(context);
                photoSquares = helper.getByAccount(accountKey);
                // Totals are summed over the account's local rows; for example, two groups with 3
                // and 4 resources give resourceCount 7.
                groupCount = photoSquares.size();
                resourceCount = 0;
                supportCount = 0;
                for (PhotoSquare p: photoSquares) {
                    resourceCount += p.getResourceCount();
                    supportCount += p.getSupportCount();
                }
            }
        }
    }

    private void syncGroupCounts(final String accountKey) {
        loading = true;
        // The request is built with an empty string, and RecordResultCallback is given this task;
        // groupInfo and result are read right after start returns.
        GroupInfoRequest request = new GroupInfoRequest("");
        request.setCallback(new RecordResultCallback(this, request));
        start(request);
        if (result.isValid() && groupInfo != null) {
            // Counts are stored per account under three keys, so another account's stored counts
            // are not overwritten.
            AccountSettings.saveForAccount(context, "key.photo.group.count.", accountKey, groupInfo.getGroupCount());
            AccountSettings.saveForAccount(context, "key.photo.res.count.", accountKey, groupInfo.getResourceCount());
            AccountSettings.saveForAccount(context, "key.photo.support.count.", accountKey,
                    groupInfo.getSupportCount());

            // GroupInfo is merged as a DeviceResult page, so its items go into the table by group
            // key, and insertedCount and currentOffset change as in a sync.
            savePhotoPage(groupInfo);
        }
    }

    private void savePhotoPage(DeviceResult page) {
        if (page == null) {
            currentOffset = -1;
        } else {
            int count = page.getCount();
            PhotoSquareRecordHelper helper = PhotoSquareRecordHelper.getInstance(context);
            if (count > 0) {
                List<PhotoInfo> items = page.getItems();
                List<PhotoSquare> squares = new ArrayList<PhotoSquare>();
                for (PhotoInfo item : items) {
                    // Matched by group key: new rows start unread with status 1 and add to
                    // insertedCount, while existing rows keep their read flag and status.
                    PhotoSquare square = helper.findByGroupKey(item.getGroupKey());
                    if (square == null) {
                        square = new PhotoSquare();
                        square.setId(null);
                        square.setResId(item.getResId());
                        square.setGroupKey(item.getGroupKey());
                        square.setDescription(item.getDescription());
                        square.setTime(item.getTime());
                        square.setLocation(item.getLocation());
                        square.setType(item.getType());
                        square.setSupportCount(item.getSupportCount());
                        square.setResourceCount(item.getResourceCount());
                        square.setAccountKey(item.getUploader().getAccountKey());
                        square.setRead(false);
                        square.setUploader(item.getUploader());
                        square.setMediaList(item.getMediaList());
                        square.setStatus(1);
                        insertedCount++;
                    } else {
                        square.setResId(item.getResId());
                        square.setGroupKey(item.getGroupKey());
                        square.setDescription(item.getDescription());
                        square.setTime(item.getTime());
                        square.setLocation(item.getLocation());
                        square.setType(item.getType());
                        square.setSupportCount(item.getSupportCount());
                        square.setResourceCount(item.getResourceCount());
                        square.setAccountKey(item.getUploader().getAccountKey());
                        square.setUploader(item.getUploader());
                        square.setMediaList(item.getMediaList());
                        square.setRead(square.isRead());
                        square.setStatus(square.getStatus());
                    }
                    squares.add(square);
                }
                helper.saveAll(squares);
            }
            // A next offset of 0 or below ends paging; a positive one becomes the offset of the
            // next request.
            if (page.getNextOffset() <= 0) {
                currentOffset = -1;// nothing more in cloud
            } else {
                currentOffset = page.getNextOffset();
            }
        }
    }
}
