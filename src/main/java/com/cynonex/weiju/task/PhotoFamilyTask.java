/*
 * Keeps a local table of family photo groups in step with the server and builds flat photo lists
 * for display. Sync requests pages one at a time through PhotoFamilyPageCallback, merges each page
 * into PhotoFamilyRecordHelper, and stops at the apartment's saved checkpoint or when the server
 * has no more pages. The stored groups are then read into photoFamilies, and the photo operation
 * expands them into one PhotoRecordDisplayItem per media entry. currentOffset and pendingResponse
 * are shared by the paging loop, the callback and the merge step.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.db.data.PhotoFamilyRecordHelper;
import com.cynonex.weiju.net.request.photo.PhotoFamilyRequest;
import com.cynonex.weiju.net.response.photo.DeviceResult;
import com.cynonex.weiju.net.response.photo.MediaInfo;
import com.cynonex.weiju.net.response.photo.PhotoInfo;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.image.PhotoRecordDisplayItem;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoFamilyTask extends BaseLoader {
    private static final String TAG = PhotoFamilyTask.class.getCanonicalName();

    public List<PhotoFamily> photoFamilies;
    public List<PhotoRecordDisplayItem> photoItems;
    public long insertedCount;
    public long albumId;
    public int currentIndex;
    /**
     * Filled by PhotoFamilyPageCallback and cleared after each merge, so an earlier page is not
     * merged again.
     */
    DeviceResult pendingResponse;
    /**
     * Offset of the next page to request; -1 means paging is done, and each sync resets it to 0.
     */
    private int currentOffset = 0;

    public PhotoFamilyTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        // Selects the operation from getId(): 1 syncs with the server, 3 rereads the local table,
        // and 356 builds the photo list.
        switch (getId()) {
            case 1:
                syncPhotoFamilies();
                break;
            case 3:
                loadPhotoFamilies();
                break;
            case 356:
                loadAllPhotos();
                break;
            default:
                break;
        }
    }

    private void syncPhotoFamilies() {
        // Without a current apartment, result becomes ServiceException(3) and no list is set.
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(context);
        if (apartmentInfo != null) {
            String key = "key.album.sync.res.id." + apartmentInfo.getApartmentId();
            long checkTo = (Long) AccountSettings.get(context, key);
            currentOffset = 0;
            insertedCount = 0;
            // Pages through the server until the last synced resource id is reached.
            while (currentOffset != -1) {
                // Each pass requests the page at currentOffset; savePhotoPage then moves
                // currentOffset to the page's next offset or to -1.
                requestPage();
                if (result.isValid()) {
                    savePhotoPage(pendingResponse);
                    pendingResponse = null;
                    // Paging continues while the next offset is above the checkpoint; with checkTo
                    // 40, a next offset of 60 fetches another page, while 20 or -1 stops and
                    // records a new checkpoint.
                    if (currentOffset != -1 && currentOffset > checkTo) {
                        continue;
                    }

                    PhotoFamilyRecordHelper helper = PhotoFamilyRecordHelper
                            .getInstance(context);
                    // The new checkpoint is the resId of the helper's latest row, or 0 when the
                    // table is empty.
                    PhotoFamily first = helper.getLatest();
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

            // Rows inserted before a failed page still make the sync a success; for example, 5
            // rows from page one followed by a failed page two yields SUCCESS and a full reload.
            if (!result.isValid() && insertedCount > 0) {
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }

            if (result.isValid()) {
                loadPhotoFamilies();
            } else {
                // With an error and nothing inserted, the caller still gets what is already
                // stored, while result keeps the error.
                photoFamilies = PhotoFamilyRecordHelper.getInstance(context).getAll();
            }
        } else {
            result = new ServiceException(3);
        }
    }

    private void requestPage() {
        PhotoFamilyRequest request = new PhotoFamilyRequest(currentOffset, -1);
        request.setCallback(new PhotoFamilyPageCallback(this, request));
        start(request);
    }

    private void loadPhotoFamilies() {
        PhotoFamilyRecordHelper helper = PhotoFamilyRecordHelper.getInstance(context);
        photoFamilies = helper.getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void loadAllPhotos() {
        if (mArguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            albumId = mArguments.getLong("extra.id", 0);
            int offset = mArguments.getInt("extra.offset", 0);
            StringBuilder sb = new StringBuilder();
            sb.append("loadAllPhotos mID ").append(albumId).append(" offset ").append(offset);
            Logger2.debug("loadAllPhotos", sb.toString());
            PhotoFamilyRecordHelper helper = PhotoFamilyRecordHelper.getInstance(context);
            photoFamilies = helper.getAll();

            photoItems = new ArrayList<PhotoRecordDisplayItem>();

            // Items are laid out group by group in getAll order, and each item's index counts from
            // 0 within its group.
            for (PhotoFamily familyInfo: photoFamilies) {
                List<MediaInfo> photoArr = familyInfo.getMediaList();

                int i = 0;
                for (MediaInfo photo: photoArr) {
                    PhotoRecordDisplayItem item = new PhotoRecordDisplayItem();
                    item.setDescription(familyInfo.getDescription());
                    item.setTime(familyInfo.getTime());
                    item.setNickname(familyInfo.getUploader().getNickname());
                    item.setCount(photoArr.size());
                    item.setIndex(i);
                    item.setUrl(StorageUtils.getPhotoUrl(photo));

                    // currentIndex becomes the flat position of the chosen photo: if the first
                    // group has 2 photos and the chosen group comes next with offset 1,
                    // currentIndex is 3. With no match, it keeps its previous value.
                    if (familyInfo.getId() == albumId && i == offset) {
                        currentIndex = photoItems.size();
                    }

                    photoItems.add(item);
                    i++;
                }
            }

            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        }
    }

    private void savePhotoPage(DeviceResult page) {
        // A null page ends paging without touching the table.
        if (page == null) {
            currentOffset = -1;
        } else {
            int count = page.getCount();
            PhotoFamilyRecordHelper helper = PhotoFamilyRecordHelper.getInstance(context);
            // A count of 0 or less saves nothing but still reads the next offset below.
            if (count > 0) {
                List<PhotoInfo> items = page.getItems();
                List<PhotoFamily> families = new ArrayList<PhotoFamily>();
                for (PhotoInfo item : items) {
                    // Groups are matched by group key, so a server change to a known group
                    // refreshes the same row; new rows start unread with status 1 and add to
                    // insertedCount.
                    PhotoFamily family = helper.findByGroupKey(item.getGroupKey());
                    if (family == null) {
                        family = new PhotoFamily();
                        family.setId(null);
                        family.setResId(item.getResId());
                        family.setGroupKey(item.getGroupKey());
                        family.setDescription(item.getDescription());
                        family.setTime(item.getTime());
                        family.setLocation(item.getLocation());
                        family.setType(item.getType());
                        family.setSupportCount(item.getSupportCount());
                        family.setResourceCount(item.getResourceCount());
                        family.setAccountKey(item.getUploader().getAccountKey());
                        family.setRead(false);
                        family.setUploader(item.getUploader());
                        family.setMediaList(item.getMediaList());
                        family.setStatus(1);
                        insertedCount++;
                    } else {
                        family.setResId(item.getResId());
                        family.setGroupKey(item.getGroupKey());
                        family.setDescription(item.getDescription());
                        family.setTime(item.getTime());
                        family.setLocation(item.getLocation());
                        family.setType(item.getType());
                        family.setSupportCount(item.getSupportCount());
                        family.setResourceCount(item.getResourceCount());
                        family.setAccountKey(item.getUploader().getAccountKey());
                        family.setUploader(item.getUploader());
                        family.setMediaList(item.getMediaList());
                        // Read and status come from the stored row, so a resync does not reset
                        // them.
                        family.setRead(family.isRead());
                        family.setStatus(family.getStatus());
                    }
                    families.add(family);
                }
                helper.saveAll(families);
            }
            // A next offset of 0 or below means the server has no more pages.
            if (page.getNextOffset() <= 0) {
                currentOffset = -1;// nothing more in cloud
            } else {
                currentOffset = page.getNextOffset();
            }
        }
    }
}
