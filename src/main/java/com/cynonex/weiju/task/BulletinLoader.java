/*
 * Serves bulletin loads by loader id: server pages and ranges, a local read between ids, existence
 * and unread checks, marking read or unread, and a sync starting from the newest cached bulletin.
 * Server calls go through BaseLoader.start with a BulletinRequest whose callback puts the response
 * in the response field. saveBulletins merges those items into the local database through
 * BulletinHelper and counts new ones in newCount; the calling method then reads the wanted ids
 * back into bulletins. When the arguments carry extra.group, markGroupHeaders finally inserts a
 * header copy before the first bulletin of each new day.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.bulletin.BulletinRequest;
import com.cynonex.weiju.net.response.bulletin.BulletinItem;
import com.cynonex.weiju.net.response.bulletin.BulletinListResponse;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Loader of bulletins.
 * 
 * 
 */
public class BulletinLoader extends BaseLoader {

    private static final String TAG = BulletinLoader.class.getCanonicalName();

    /**
     * Bulletins.
     */
    public List<Bulletin> bulletins;
    
    /**
     * Count of newly synced bulletins.
     */
    public long newCount;
    
    /**
     * Day reference for markGroupHeaders. It starts at 0, loadSince sets it from extra.time, and
     * inserting a header moves it forward, so it carries over between loads of this loader.
     */
    long lastReadTime = 0;

    /**
     * Construct the loader.
     * @param context Application context.
     * @param arguments Loader arguments.
     */
    public BulletinLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    /**
     * Response of bulletin list request.
     */
    BulletinListResponse response = null;

    /**
     * Process request. Detail process of the request based on the task id.
     */
    @Override
    public void onLoad(int id) {
        // The case ids dispatch to one operation each; cases 5 and 6 share checkHasUnread, and
        // unknown ids leave result unchanged.
        switch (id) {
            case 1:
                loadNewer();
                break;
            case 2:
                loadRange();
                break;
            case 3:
                loadSince();
                break;
            case 4:
                checkHasBulletins();
                break;
            case 5:
            case 6:
                checkHasUnread();
                break;
            case 273:
                markRead();
                break;
            case 274:
                markUnread();
                break;
            case 17:
                syncBulletins();
                break;
            default:
                break;
        }
        
        // Grouping runs after every case, whatever the result, and only when the bundle exists and
        // extra.group is true.
        boolean group = null != arguments && arguments.getBoolean("extra.group", false);
        if (group) {
            markGroupHeaders();
        }
    }

    /**
     * Load a page of bulletins from the server, then read them from the local
     * database.
     */
    private void loadNewer() {
        // Requires a bundle with extra.cursor and extra.begin.id; each missing one sets its own
        // code and returns before the request is sent.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.cursor")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int cursor = arguments.getInt("extra.cursor");

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int beginId = arguments.getInt("extra.begin.id");

        // Integer.MAX_VALUE serves as an open upper bound on ids.
        long endId = Integer.MAX_VALUE;

        BulletinRequest request = new BulletinRequest(cursor, -1);
        request.setCallback(new BulletinLoadCallback(this, Objects.requireNonNull(request)));
        start(request);

        // Read right after start returns; the response is saved only once the callback has marked
        // success.
        if (result.isValid()) {
            saveBulletins(response);
        }
        
        /**
         * Read the cached bulletins from the local database.
         */
        BulletinHelper helper = BulletinHelper.getInstance(context);
        // The third argument to getByIdRange is true only when beginId is 0.
        if (beginId == 0) {
            // The local read runs even when the request failed, and it does not change result.
            bulletins = helper.getByIdRange(beginId, endId, true);
        } else {
            bulletins = helper.getByIdRange(beginId, endId, false);
        }
    }

    /**
     * Load the range of bulletins.
     */
    private void loadRange() {
        // Needs the cursor and the begin and end ids; the request uses BulletinRefreshCallback,
        // and bulletins is replaced only when result is valid.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.cursor")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int cursor = arguments.getInt("extra.cursor");

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int beginId = arguments.getInt("extra.begin.id");

        if (!arguments.containsKey("extra.end.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }
        int endId = arguments.getInt("extra.end.id");
        
        BulletinRequest request = new BulletinRequest(cursor, -1);
        request.setCallback(new BulletinRefreshCallback(this, Objects.requireNonNull(request)));
        start(request);

        if (result.isValid()) {
            saveBulletins(response);
            BulletinHelper helper = BulletinHelper.getInstance(context);
            if (endId == 0) {
                // An end id of 0 reads the ids above the cursor and then appends 0 through the
                // cursor; for example, cursor 10 gives 11 upward followed by 0 to 10. addAll needs
                // getByIdRange to return a modifiable list.
                bulletins = helper.getByIdRange(cursor + 1, Integer.MAX_VALUE, false);
                bulletins.addAll(helper.getByIdRange(0, cursor, true));
            } else {
                bulletins = helper.getByIdRange(beginId, endId, false);
            }
        }

    }

    private void loadSince() {
        // Purely local: no cursor or request is needed, and result becomes SUCCESS once both ids
        // are present. extra.time defaults to 0 and seeds lastReadTime for the grouping that
        // onLoad runs next.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int beginId = arguments.getInt("extra.begin.id");

        if (!arguments.containsKey("extra.end.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }
        int endId = arguments.getInt("extra.end.id");
        
        lastReadTime = arguments.getLong("extra.time", 0);
        
        bulletins = BulletinHelper.getInstance(context).getByIdRange(beginId, endId, true);
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void checkHasBulletins() {
        // The answer is carried by result alone, SUCCESS for yes and FAILED for no; bulletins is
        // left as it was.
        boolean avail = BulletinHelper.getInstance(context).hasBulletins();
        if (avail) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
    }

    private void checkHasUnread() {
        // Same shape as checkHasBulletins, asking hasUnread instead.
        boolean avail = BulletinHelper.getInstance(context).hasUnread();
        if (avail) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
    }

    private void markRead() {
        // Needs extra.begin.id and extra.ids; each id string is parsed with Long.valueOf, so a
        // non-numeric one throws NumberFormatException.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int beginId = arguments.getInt("extra.begin.id");
        
        if (!arguments.containsKey("extra.ids")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no ids");
            return;
        }
        List<String> ids = arguments.getStringArrayList("extra.ids");
        
        List<Long> iids = new ArrayList<Long>();
        for (String s : ids) {
            iids.add(Long.valueOf(s));
        }
        
        BulletinHelper helper = BulletinHelper.getInstance(context);
        // Ids with no stored bulletin are absent from selected; the rest get state 2 and are saved
        // together.
        List<Bulletin> selected = helper.getByIds(iids);
        for (Bulletin b : selected) {
            b.setState(2);
        }
        helper.saveAll(selected);
        
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        
        // The list is rebuilt around beginId, with ids above it first and then 0 through beginId;
        // for example, beginId 20 gives 21 upward, then 0 to 20.
        bulletins = helper.getByIdRange(beginId + 1, Integer.MAX_VALUE, false);
        bulletins.addAll(helper.getByIdRange(0, beginId, true));
    }

    private void markUnread() {
        // Unlike markRead, this needs no begin id and reloads nothing. The local list shadows the
        // field, so the loader's bulletins keep their previous value.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.ids")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no ids");
            return;
        }
        List<String> ids = arguments.getStringArrayList("extra.ids");
        
        List<Long> iids = new ArrayList<Long>();
        for (String s : ids) {
            iids.add(Long.valueOf(s));
        }
        
        BulletinHelper helper = BulletinHelper.getInstance(context);
        List<Bulletin> bulletins = helper.getByIds(iids);
        for (Bulletin b : bulletins) {
            b.setRead(false);
        }
        helper.saveAll(bulletins);
            
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void syncBulletins() {
        // Requires extra.sync_server; when it is false, only the local part below runs.
        if (null == arguments) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.sync_server")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sync_server");
            return;
        }
        boolean syncServer = arguments.getBoolean("extra.sync_server");
        
        BulletinHelper helper = BulletinHelper.getInstance(context);
        
        if (syncServer) {
            int cursor = 0;
            // With nothing cached, since stays -1; otherwise the time of the newest cached
            // bulletin is sent.
            long since = -1;

            Bulletin newestLocalCached = helper.getLatest();
            if (null != newestLocalCached) {
                /* request from the newest cached bulletin on */
                since = newestLocalCached.getTime();
            }

            BulletinRequest request = new BulletinRequest(cursor, since);
            // BulletinSyncCallback stores only the response, so the callback does not set result
            // to SUCCESS.
            request.setCallback(new BulletinSyncCallback(this, Objects.requireNonNull(request)));
            start(request);

            // Called without checking result; a null response makes saveBulletins return at once.
            saveBulletins(response);
        }
        bulletins = new ArrayList<Bulletin>();

        // Fetched after saving so that newly merged bulletins count; bulletins holds at most this
        // one item.
        Bulletin newestLocalCached = helper.getLatest();
        // getCount replaces the newCount that saveBulletins computed.
        newCount = helper.getCount();
        if (null != newestLocalCached) {
            bulletins.add(newestLocalCached);
        }

        // Success is reported even when the request failed and onError had already set a failure.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Save the pulled messages from the backend into database.
     * @param response
     */
    private void saveBulletins(BulletinListResponse response) {
        // Merges the response into the database. Unknown ids become new rows with defaults of ""
        // and role 0, state 1, read true and not deletable, and each is counted in newCount. Known
        // ids are updated in place.
        int count = 0;
        
        if (null == response) {
            return;
        }

        count = response.getCount();
        
        // Reset only when a response arrived; a null response leaves newCount as it was.
        newCount = 0;
        BulletinHelper helper = BulletinHelper.getInstance(context);
        if (count > 0) {
            List<BulletinItem> bulletins = response.getBulletins();
            List<Bulletin> rbulletins = new ArrayList<Bulletin>();
            for (BulletinItem item : bulletins) {
                Bulletin b = helper.findById(item.getId());
                if (null == b) {
                    b = new Bulletin();
                    b.setId(item.getId());
                    b.setTime(item.getTime());
                    b.setTitle(item.getTitle());
                    b.setContent(item.getContent());
                    b.setSummary(item.getSummary());
                    b.setType(item.getType());
                    
                    if (null != item.getAttachment()) {
                        b.setAttachmentUrl(item.getAttachment().getUrl());
                    } else {
                        b.setAttachmentUrl("");
                    }
                    
                    if (null != item.getSender()) {
                        b.setSenderName(item.getSender().getName());
                        b.setSenderRole(item.getSender().getRole());
                    } else {
                        b.setSenderName("");
                        b.setSenderRole(0);
                    }
                    
                    b.setRead(true);
                    b.setDeletable(false);
                    b.setState(1);
                    
                    newCount++;
                } else {
                    // Existing rows keep their attachment and sender when the item lacks them,
                    // whereas new rows get "" and role 0.
                    b.setTime(item.getTime());
                    b.setTitle(item.getTitle());
                    b.setContent(item.getContent());
                    b.setSummary(item.getSummary());
                    b.setType(item.getType());
                    
                    if (null != item.getAttachment()) {
                        b.setAttachmentUrl(item.getAttachment().getUrl());
                    }
                    
                    if (null != item.getSender()) {
                        b.setSenderName(item.getSender().getName());
                        b.setSenderRole(item.getSender().getRole());
                    }
                    
                    // A stored placeholder is promoted like a new row and counted; for example,
                    // two unknown ids plus one placeholder give newCount 3.
                    if (b.isPlaceholder()) {
                        b.setState(1);
                        b.setRead(true);
                        b.setDeletable(false);
                        newCount++;
                    }
                    // Type 0 rows are never deletable.
                    if (0 == b.getType()) {
                        b.setDeletable(false);
                    }
                }
                rbulletins.add(b);               
            }
            
            // All merged rows are saved in one batch after the loop.
            helper.saveAll(rbulletins);
        }
        // Handled even when the count is 0. A sync id with no stored row gets a marker row with
        // time 0, empty text and state 3; an existing row is left alone.
        if (response.getSyncId() > 0) {
            Bulletin sync = helper.findById(response.getSyncId());
            if (null == sync) {
                sync = new Bulletin();
                sync.setId(response.getSyncId());
                sync.setTime(0L);
                sync.setTitle("");
                sync.setContent("");
                sync.setType(0);
                sync.setRead(true);
                sync.setDeletable(false);
                sync.setState(3);
                
                helper.insert(sync);
            }
        }
    }
    
    /**
     * Walks bulletins in order. When TimeUtils.isSameDay reports that a non-placeholder bulletin
     * is on a different day from lastReadTime, it inserts a state 7 copy before it and moves
     * lastReadTime to that bulletin's time. With lastReadTime 0 and times on days A, A, B, the
     * result is header, A, A, header, B. Placeholders never get a header and never move the
     * reference.
     */
    private void markGroupHeaders() {
        if (null == bulletins || bulletins.isEmpty()) {
            return;
        }
        
        List<Bulletin> resource = new ArrayList<Bulletin>();
        for (Bulletin b : bulletins) {
            long ts = b.getTime();
            if (!TimeUtils.isSameDay(lastReadTime, ts)) {
                if (!b.isPlaceholder()) {
                    lastReadTime = ts;
                    
                    Bulletin hb = new Bulletin(b);
                    hb.setState(7);
                    resource.add(hb);
                }
            }
            
            resource.add(b);
        }
        bulletins = resource;
    }
}
