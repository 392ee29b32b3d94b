package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.data.InvitationHelper;
import com.cynonex.weiju.net.request.invitation.InvitationListRequest;
import com.cynonex.weiju.net.response.invitation.InvitationListResponse;

/**
 * Loader that fetches the account's visitor invitations from the server and stores them in place
 * of the stored ones, which the invitation screen and InvitationUsageTask read. A failed request
 * leaves the stored invitations as they are.
 */
public class InvitationListTask extends BaseLoader {

    InvitationListResponse response;

    public InvitationListTask(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onLoad(int id) {
        InvitationListRequest request = new InvitationListRequest();
        request.setCallback(new InvitationListCallback(this, request));
        start(request);

        if (result.isValid() && response != null) {
            InvitationHelper helper = InvitationHelper.getInstance(context);
            helper.clear();
            if (response.getItems() != null) {
                helper.saveAll(response.getItems());
            }
        }
    }
}
