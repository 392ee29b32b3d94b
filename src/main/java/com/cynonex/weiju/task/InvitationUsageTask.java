/*
 * Loads, locates and deletes the usage records of one invitation, keeping a local database in step
 * with the server. Network actions build a request whose callback fills response and result on
 * this task. Once start returns with a valid result, saveResponse merges the server items into the
 * local store, and the list shown is then read back from that store by id range. Local actions
 * read only the database. After onLoad's switch, the EXTRA_GROUP flag makes markTimeDividers
 * insert a day divider ahead of each new day, using lastTime as the day already shown.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.base.Invitation;
import com.cynonex.weiju.db.base.InvitationUsage;
import com.cynonex.weiju.db.data.InvitationHelper;
import com.cynonex.weiju.db.data.InvitationUsageHelper;
import com.cynonex.weiju.net.request.invitation.InvitationRequest;
import com.cynonex.weiju.net.request.invitation.InvitationUsageRequest;
import com.cynonex.weiju.net.response.invitation.InvitationUsageItem;
import com.cynonex.weiju.net.response.invitation.InvitationUsageResponse;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InvitationUsageTask extends BaseLoader {
	private static final String TAG = InvitationUsageTask.class.getCanonicalName();

    /**
     * Result list for the caller, replaced by every successful load or locate and, when grouping
     * is on, by the divided list.
     */
    public List<InvitationUsage> usages;
    public InvitationUsage selectedUsage;
    /**
     * Count of records that saveResponse created, or turned from placeholders into real entries,
     * during the last merge.
     */
    public long newCount;
    /**
     * Index into usages of the entry whose id matched the cursor in locateCursor; 0 when none
     * matched.
     */
    public int position;
    public InvitationUsage pendingUsage;
    /**
     * Set by each action before any request or local read; saveResponse relies on it to key the
     * records it finds and creates.
     */
    int invitationId;
    /**
     * Filled by the fetch callbacks and read once start returns.
     */
    InvitationUsageResponse response = null;
    /**
     * Day of the most recent divider. It persists on this task, so grouping continues across loads
     * on the same instance.
     */
    long lastTime = 0;

    public InvitationUsageTask(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onLoad(int id) {
        // Unlisted ids fall through without touching result or usages.
        switch (id) {
            case IntentConstants.ACTION_LOAD:
                loadUsages();
                break;
            case IntentConstants.ACTION_LOAD_RANGE:
                loadUsagesRange();
                break;
            case IntentConstants.ACTION_LOAD_LOCAL:
                loadUsagesByTime();
                break;
            case IntentConstants.ACTION_DELETE:
                deleteInvitation();
                break;
            case IntentConstants.ACTION_LOCATE_INVITATION_USAGE:
                locateCursor();
                break;
        }

        // Grouping runs after every action, including delete and any failed one, and works on
        // whatever usages holds at this point.
        if (arguments != null && arguments.getBoolean(IntentConstants.EXTRA_GROUP, false)) {
            markTimeDividers();
        }
    }

    private void loadUsages() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey(IntentConstants.EXTRA_CURSOR)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }

        int cursor = arguments.getInt(IntentConstants.EXTRA_CURSOR);

        if (!arguments.containsKey(IntentConstants.EXTRA_BEGIN_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }

        int beginId = arguments.getInt(IntentConstants.EXTRA_BEGIN_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_INVITATION_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no invitation id");
            return;
        }

        invitationId = (int) arguments.getLong(IntentConstants.EXTRA_INVITATION_ID);

        InvitationUsageRequest request = new InvitationUsageRequest(invitationId, cursor, -1L);
        request.setCallback(new InvitationUsageCallback(this, request));
        start(request);

        // The callback must have set a valid result for the merge and the local read to run; a
        // failed fetch leaves usages unchanged.
        if (result.isValid()) {
            saveResponse(response);
            InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);

            // Only a begin id of 0 passes true as the flag to getByIdRange; both branches read up
            // to Integer.MAX_VALUE.
            if (beginId == 0) {
                usages = helper.getByIdRange(beginId, Integer.MAX_VALUE, true, invitationId);
            } else {
                usages = helper.getByIdRange(beginId, Integer.MAX_VALUE, false, invitationId);
            }
        }
    }

    private void loadUsagesRange() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey(IntentConstants.EXTRA_CURSOR)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }

        int cursor = arguments.getInt(IntentConstants.EXTRA_CURSOR);

        if (!arguments.containsKey(IntentConstants.EXTRA_BEGIN_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }

        int beginId = arguments.getInt(IntentConstants.EXTRA_BEGIN_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_END_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }

        int endId = arguments.getInt(IntentConstants.EXTRA_END_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_INVITATION_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no invitation id");
            return;
        }

        invitationId = (int) arguments.getLong(IntentConstants.EXTRA_INVITATION_ID);

        Logger2.debug("cursor", " cursor " + cursor);
        InvitationUsageRequest request = new InvitationUsageRequest(invitationId, cursor, -1L);
        request.setCallback(new InvitationUsageRangeCallback(this, request));
        start(request);

        if (result.isValid()) {
            saveResponse(response);
            InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);

            // With end id 0 the list wraps around the cursor: for cursor 50 it holds ids 51 and
            // above (flag false), then ids 0 to 50 (flag true) appended after them.
            if (endId == 0) {
                usages = helper.getByIdRange(cursor+1, Integer.MAX_VALUE, false, invitationId);
                List<InvitationUsage> local = helper.getByIdRange(0, cursor, true, invitationId);
                usages.addAll(local);
            } else {
                // Otherwise only beginId to endId is read, so the server merge above still happens
                // but the returned list is bounded.
                usages = helper.getByIdRange(beginId, endId, false, invitationId);
            }
        }
    }

    private void loadUsagesByTime() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey(IntentConstants.EXTRA_BEGIN_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }

        int beginId = arguments.getInt(IntentConstants.EXTRA_BEGIN_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_END_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }

        int endId = arguments.getInt(IntentConstants.EXTRA_END_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_INVITATION_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no invitation id");
            return;
        }

        // A missing EXTRA_TIME leaves lastTime at 0, so grouping starts fresh rather than
        // continuing a day already shown.
        lastTime = arguments.getLong(IntentConstants.EXTRA_TIME, 0);
        invitationId = (int) arguments.getLong(IntentConstants.EXTRA_INVITATION_ID);
        InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);
        // No request is sent here; the list comes only from the local store.
        this.usages = helper.getByIdRange(beginId, endId, true, invitationId);
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void locateCursor() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey(IntentConstants.EXTRA_BEGIN_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }

        int beginId = arguments.getInt(IntentConstants.EXTRA_BEGIN_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_END_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }

        int endId = arguments.getInt(IntentConstants.EXTRA_END_ID);

        if (!arguments.containsKey(IntentConstants.EXTRA_INVITATION_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no invitation id");
            return;
        }

        invitationId = arguments.getInt(IntentConstants.EXTRA_INVITATION_ID);
        // Read without a containsKey check, so an absent cursor is 0 and matches only an entry
        // with id 0.
        int cursor = arguments.getInt(IntentConstants.EXTRA_CURSOR);
        InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);
        usages = helper.getByIdRange(beginId, endId, false, invitationId);
        // position indexes the list as read here, before onLoad may insert dividers. Example: ids
        // 9, 7, 5 with cursor 7 give position 1.
        position = 0;
        int N = usages.size();

        for (int i = 0; i < N; i++) {
            if (usages.get(i).getId() == cursor) {
                position = i;
                break;
            }
        }

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void deleteInvitation() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey(IntentConstants.EXTRA_INVITATION_ID)) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no invitation id");
            return;
        }

        invitationId = (int) arguments.getLong(IntentConstants.EXTRA_INVITATION_ID);
        InvitationRequest request = new InvitationRequest(invitationId);
        request.setCallback(new InvitationDeleteCallback(this, request));
        start(request);

        // The local row is read before it is deleted because the cached audio path is derived from
        // its audio URL.
        if (result.isValid()) {
            InvitationHelper inhelper = InvitationHelper.getInstance(context);
            Invitation invitation = inhelper.findById(invitationId);
            String audioUrl = invitation.getAudioUrl();
            String pathPrefix = StorageUtils.getRootPath();
            // The file name is the URL's String.hashCode, which can be negative; a URL hashing to
            // 97 maps to the root path plus "wave/97.mp3".
            String fileName = pathPrefix + "wave/" + audioUrl.hashCode() + ".mp3";
            File file = new File(fileName);
            if (file.exists()){
                file.delete();
            }
            // The invitation row and all of its usages are dropped locally only after the server
            // call succeeded.
            inhelper.delete(invitationId);
            InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);
            helper.deleteByInvitation(invitationId);
        }
    }

    /**
     * Merges one page of server items into the local store for the current invitationId, which the
     * caller must have set; a null response changes nothing, not even newCount.
     */
    protected void saveResponse(InvitationUsageResponse response) {
        if (response != null) {
            int N = response.getCount();
            newCount = 0;
            InvitationUsageHelper helper = InvitationUsageHelper.getInstance(context);

            // Records are matched on invitation id plus item id, so a repeated item updates its
            // row instead of adding one. Example: items 10, 11 and 12, where 10 exists, 11 is a
            // placeholder and 12 is absent, give newCount 2.
            if (N > 0) {
                List<InvitationUsageItem> items = response.getItems();
                List<InvitationUsage> usages = new ArrayList<InvitationUsage>();
                InvitationUsage usage;

                for (InvitationUsageItem item : items) {
                    usage = helper.findById(invitationId, item.getId());

                    if (usage == null) {
                        usage = new InvitationUsage();
                        usage.setInvitationId(invitationId);
                        usage.setId(item.getId());
                        usage.setTitle(item.getTitle());
                        usage.setContent(item.getContent());
                        usage.setExtra(item.getExtra());
                        // Type 1 marks a filled entry; new rows are marked synced on creation
                        // since their data came from the server.
                        usage.setType(1);
                        usage.setSynced(true);
                        usage.setTime(item.getTime());

                        newCount++;
                    } else {
                        usage.setTitle(item.getTitle());
                        usage.setContent(item.getContent());
                        usage.setExtra(item.getExtra());
                        usage.setSynced(true);
                        usage.setTime(item.getTime());

                        // Only a placeholder counts as new, since it had no content before; an
                        // existing full entry is updated without being counted.
                        if (usage.isPlaceholder()) {
                            usage.setType(1);
                            newCount++;
                        }
                    }

                    usages.add(usage);
                }

                // The collected list is saved in a single saveAll call after the loop.
                helper.saveAll(usages);
            }

            // A positive next id reserves a row for the following page. If no row exists yet, an
            // unsynced type-3 row with empty text and time 0 is inserted, which a later merge of
            // that id overwrites.
            if (response.getNextId() > 0) {
                InvitationUsage usage = helper.findById(invitationId, response.getNextId());

                if (usage == null) {
                    usage = new InvitationUsage();
                    usage.setInvitationId(invitationId);
                    usage.setId(response.getNextId());
                    usage.setTitle("");
                    usage.setContent("");
                    usage.setExtra("");
                    usage.setType(3);
                    usage.setSynced(false);
                    usage.setTime(0);

                    helper.insert(usage);
                }
            }
        }
    }

    // Inserts a copy of type 7 in front of every item whose day differs from the previous one.
    private void markTimeDividers() {
        // Null or empty lists are left as they are, and lastTime is not touched.
        if (usages == null || usages.isEmpty()) {
            return;
        }

        List<InvitationUsage> items = new ArrayList<InvitationUsage>();
        long time = 0;
        InvitationUsage divider;

        for (InvitationUsage usage : usages) {
            time = usage.getTime();

            // Placeholders never get a divider and never move lastTime. Example with lastTime 0
            // and times on days A, A, B: the result is divider, A, A, divider, B.
            if (!TimeUtils.isSameDay(lastTime, time) && !usage.isPlaceholder()) {
                lastTime = time;
                divider = new InvitationUsage(usage);
                divider.setType(7);
                items.add(divider);
            }

            items.add(usage);
        }

        // The divided list replaces usages, so its indices no longer match the undivided list.
        usages = items;
    }
}
