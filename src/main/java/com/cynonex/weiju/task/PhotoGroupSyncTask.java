/*
 * Syncs one photo group for loader id 259. It looks up the local PhotoSquare by the group key in
 * extra.group, then asks the server for that group's info. It then writes the local row back: on
 * success the group is marked joined with the server's member count; otherwise it is marked not
 * joined and its count drops by one. A missing bundle, key or local row ends the load with an
 * error and sends no request.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.photo.PhotoGroupRequest;
import com.cynonex.weiju.api.response.photo.PhotoGroupInfo;
import com.cynonex.weiju.db.base.PhotoSquare;
import com.cynonex.weiju.db.data.PhotoSquareRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.ui.image.PhotoRecordDisplayItem;

import java.util.List;

public class PhotoGroupSyncTask extends BaseLoader {

	private static final String TAG = PhotoFamilyTask.class.getCanonicalName();

	public List<PhotoSquare> groupMembers;

	public int photoCount;

	public List<PhotoRecordDisplayItem> photos;

	/**
	 * Filled by PhotoGroupCallback, and package-private so the callback can write it.
	 */
	PhotoGroupInfo groupInfo;

	public PhotoGroupSyncTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	@Override
	public void onLoad(int id) {

		switch(id){
		case 259:
			syncGroup();
			break;
		default:
			break;
		} 

	}

	private void syncGroup(){
		if (arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		if (!arguments.containsKey("extra.group")) {
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no group_id");
			return;
		}
		// loading is raised before the lookup. PhotoGroupCallback clears it when a response
		// arrives, and the no-record branch clears it itself.
		loading = true;

		// Gives "" when the stored value is null, even though the key is present.
		String groupId = arguments.getString("extra.group", "");

		PhotoSquareRecordHelper helper = PhotoSquareRecordHelper.getInstance(context);

		PhotoSquare photoSquare = helper.findByGroupKey(groupId);
		if(photoSquare == null){
			result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS,"no record");
			loading = false;
			return;
		}

		PhotoGroupRequest request = new PhotoGroupRequest(groupId);
		request.setCallback(new PhotoGroupCallback(this, request));

		start(request);
		// on success take the server's count, otherwise roll the local count back
		if(result.isValid() && groupInfo != null){
			photoSquare.setJoined(true);
			photoSquare.setMemberCount(groupInfo.getMemberCount());
		}else{
			photoSquare.setJoined(false);
			// Example: a local count of 5 becomes 4, and the updated row is saved below.
			photoSquare.setMemberCount(photoSquare.getMemberCount()-1);
		}
		helper.update(photoSquare);

	}


}
