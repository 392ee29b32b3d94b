/*
 * Runs one bulletin operation per load id, each starting from the Bulletin passed in the arguments
 * bundle under "extra.object.bulletin" and leaving its outcome in sourceBulletin, resultBulletin
 * and the inherited result. Detail loading, status fetching and flagging work only against the
 * local store through BulletinHelper. Liking and option saving also send a network request whose
 * callback fills the package-visible group or option field, which the method reads right after
 * start returns. Every operation reports NULL_BUNDLE when there are no arguments and ERROR_EXTRAS
 * when the bulletin is absent.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.bulletin.BulletinGroupRequest;
import com.cynonex.weiju.net.request.bulletin.BulletinOptionRequest;
import com.cynonex.weiju.net.request.bulletin.BulletinUpdateItem;
import com.cynonex.weiju.net.response.bulletin.BulletinGroupInfo;
import com.cynonex.weiju.net.response.bulletin.BulletinGroupItem;
import com.cynonex.weiju.net.response.bulletin.BulletinOptionInfo;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.result.ServiceException;

import java.util.ArrayList;
import java.util.Objects;

public class BulletinTask extends BaseLoader {

    private static final String TAG = BulletinTask.class.getCanonicalName();

    /**
     * Filled by BulletinGroupCallback; while it is null, toggleLike adjusts the like count locally
     * instead of taking it from the reply.
     */
    BulletinGroupInfo group = null;

    /**
     * Filled by BulletinOptionCallback; saveBulletinOptions copies fields from it only when it is
     * non-null.
     */
    BulletinOptionInfo option = null;

    /**
     * Bulletin read from the arguments by the last operation.
     */
    public Bulletin sourceBulletin;

    /**
     * Bulletin produced by the last operation; once the bulletin is found, every operation except
     * fetchBulletinStatus makes it the same object as sourceBulletin, so changes to it also show
     * through sourceBulletin.
     */
    public Bulletin resultBulletin;

    public BulletinTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        // Ids 259 and 260 share toggleLike, which tells them apart through getId(); any id not
        // listed runs nothing and leaves result untouched.
        switch (id) {
            case 257:
                fetchBulletinStatus();
                break;
            case 258:
                markBulletinFlagged();
                break;
            case 259:
            case 260:
                toggleLike();
                break;
            case 263:
                saveBulletinOptions();
                break;
            case 264:
                loadBulletinDetail();
                break;
        }
    }

    /**
     * Refreshes the passed bulletin from its stored copy: each shown field is copied from the
     * record found by id onto sourceBulletin itself, and onLoad ignores the returned value.
     */
    private Bulletin loadBulletinDetail() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return null;
        }

        sourceBulletin = (Bulletin) arguments.get("extra.object.bulletin");
        if (null == sourceBulletin) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no bulletin");
            return null;
        }

        BulletinHelper helper = BulletinHelper.getInstance(context);

        Bulletin target = helper.findById(sourceBulletin.getId());
        // resultBulletin aliases sourceBulletin, so the copying below overwrites the object read
        // from the arguments.
        resultBulletin = sourceBulletin;
        resultBulletin.setTitle(target.getTitle());
        resultBulletin.setPublishTime(target.getPublishTime());
        resultBulletin.setContent(target.getContent());
        resultBulletin.setPublisher(target.getPublisher());
        resultBulletin.setLikeCount(target.getLikeCount());
        resultBulletin.setAttachmentName(target.getAttachmentName());
        resultBulletin.setAttachmentCount(target.getAttachmentCount());
        resultBulletin.setLinkUrl(target.getLinkUrl());
        resultBulletin.setRemark(target.getRemark());
        resultBulletin.setFlagged(target.getFlagged());
        resultBulletin.setLiked(target.getLiked());
        resultBulletin.setStatus(target.getStatus());
        // A zero like count forces liked to false, so a stored record with 0 likes and liked true
        // is returned as not liked.
        if (resultBulletin.getLikeCount() == 0) {
            resultBulletin.setLiked(false);
        }
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);

        return resultBulletin;
    }

    /**
     * Writes status 2 to the store. Reports SUCCESS only when the record returned by update
     * carries status 2, DB_NO_DATA when update returns null and FAILED otherwise.
     */
    private Bulletin fetchBulletinStatus() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return null;
        }

        sourceBulletin = (Bulletin) arguments.get("extra.object.bulletin");
        if (null == sourceBulletin) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no bulletin");
            return null;
        }

        // The status is set on a new Bulletin built from the passed one, so sourceBulletin keeps
        // its own status.
        Bulletin param = new Bulletin(sourceBulletin);
        param.setStatus(2);

        BulletinHelper helper = BulletinHelper.getInstance(context);
        resultBulletin = helper.update(param);

        if (null == resultBulletin) {
            result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
        } else if (resultBulletin.getStatus() == 2) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }

        return resultBulletin;
    }

    /**
     * Sends a like or unlike for the bulletin, updates its like count and liked flag, then saves
     * it.
     */
    private Bulletin toggleLike() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return null;
        }

        sourceBulletin = (Bulletin) arguments.get("extra.object.bulletin");
        if (null == sourceBulletin) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no bulletin");
            return null;
        }

        BulletinHelper helper = BulletinHelper.getInstance(context);
        resultBulletin = sourceBulletin;
        // The stored copy supplies the id for the request item, narrowed to int.
        Bulletin target = helper.findById(sourceBulletin.getId()); // read

        ArrayList<BulletinUpdateItem> items = new ArrayList<>();

        BulletinUpdateItem item = new BulletinUpdateItem();
        item.setId((int) target.getId());
        // The action follows the liked flag of the passed bulletin, which is first copied onto the
        // stored copy: true sends 1 and false sends -1.
        target.setLiked(resultBulletin.getLiked());
        if (target.getLiked()) {
            item.setAction(1); // like
        } else {
            item.setAction(-1); // unlike
        }
        items.add(item);

        BulletinGroupRequest request = new BulletinGroupRequest(items);
        request.setCallback(new BulletinGroupCallback(BulletinTask.this, Objects.requireNonNull(request)));
        // The group reply is read straight after start; the like count is taken from the reply
        // item whose id matches the bulletin.
        start(request);
        if (null != group) {
            for (BulletinGroupItem i : group.getItems()) {
                if (i.getId() == resultBulletin.getId()) {
                    resultBulletin.setLikeCount(i.getLikeCount());
                    break;
                }
            }
            resultBulletin.setLiked(resultBulletin.getLiked());
        } else {
            // Without a group reply, the liked flag is inverted and the count moves by one, down
            // when getId() returns 259 and up otherwise, so a count of 4 becomes 3 or 5.
            resultBulletin.setLiked(!resultBulletin.getLiked());
            if (getId() == 259) {
                resultBulletin.setLikeCount(resultBulletin.getLikeCount() - 1);
            } else {
                resultBulletin.setLikeCount(resultBulletin.getLikeCount() + 1);
            }
        }
        // Applied after either branch, so a count that reaches zero leaves the bulletin not liked.
        if (resultBulletin.getLikeCount() == 0) {
            resultBulletin.setLiked(false);
        }
        // Saved whether or not a reply arrived; on this path result is set only by the callback.
        helper.update(resultBulletin); // update

        return resultBulletin;
    }

    /**
     * Sets the flagged flag on the passed bulletin, saves it and reports SUCCESS without checking
     * what update returns.
     */
    private Bulletin markBulletinFlagged() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return null;
        }

        sourceBulletin = (Bulletin) arguments.get("extra.object.bulletin");
        if (null == sourceBulletin) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no bulletin");
            return null;
        }

        BulletinHelper helper = BulletinHelper.getInstance(context);
        sourceBulletin.setFlagged(true);
        helper.update(sourceBulletin);

        resultBulletin = sourceBulletin;
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);

        return resultBulletin;
    }

    /**
     * Asks the server for the bulletin's options by id and, when a reply arrived, overwrites the
     * passed bulletin with it and saves it.
     */
    private Bulletin saveBulletinOptions() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return null;
        }

        sourceBulletin = (Bulletin) arguments.get("extra.object.bulletin");
        if (null == sourceBulletin) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no bulletin");
            return null;
        }

        BulletinHelper helper = BulletinHelper.getInstance(context);
        resultBulletin = sourceBulletin;

        BulletinOptionRequest request = new BulletinOptionRequest((int) sourceBulletin.getId());
        request.setCallback(new BulletinOptionCallback(BulletinTask.this, Objects.requireNonNull(request)));
        start(request);
        // With no reply, the bulletin is returned unchanged and nothing is saved; this method sets
        // no result of its own.
        if (null != option) {
            resultBulletin.setTitle(option.getTitle());
            resultBulletin.setContent(option.getContent());
            resultBulletin.setPublisher(option.getPublisher());
            resultBulletin.setPublishTime(option.getPublishTime());
            resultBulletin.setLikeCount(option.getLikeCount());
            // Fetching options always marks the bulletin flagged.
            resultBulletin.setFlagged(true);
            // A missing link clears the URL to an empty string rather than keeping the old one.
            if (null != option.getLink()) {
                resultBulletin.setLinkUrl(option.getLink().getUrl());
            } else {
                resultBulletin.setLinkUrl("");
            }
            // A missing attachment resets the name to empty and the count to 0.
            if (null != option.getAttachment()) {
                resultBulletin.setAttachmentName(option.getAttachment().getName());
                resultBulletin.setAttachmentCount(option.getAttachment().getCount());
            } else {
                resultBulletin.setAttachmentName("");
                resultBulletin.setAttachmentCount(0);
            }
            // The vote is stored as the push saver stores it: no vote is an empty topic.
            resultBulletin.setVoteType(option.getVoteType());
            if (null != option.getVote()) {
                resultBulletin.setVoteTopic(option.getVote().getTopic());
                resultBulletin.setVoteLimit(option.getVote().getLimit());
            } else {
                resultBulletin.setVoteTopic("");
                resultBulletin.setVoteLimit(0);
            }
            if (resultBulletin.getLikeCount() == 0) {
                resultBulletin.setLiked(false);
            }
            helper.update(resultBulletin);
        }

        return resultBulletin;
    }

}
