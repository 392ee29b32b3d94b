/*
 * Merges arrived records from the server into the local database through ArrivedRecordHelper and
 * reads them back for display and monthly statistics. onLoad picks one operation by load type.
 * Network operations build a request, attach one of the callback classes, call start, and then
 * read the syncResult and result fields that the callback filled in. Merging goes through
 * applySyncResult, which saves each page at once, or applySyncResultPaged, which gathers records
 * in pendingRecords for its caller to save. After the operation, onLoad may reverse the list,
 * insert day separators and a count header, and copy the final list into the statistics.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.arrived.ArrivedListRequest;
import com.cynonex.weiju.api.request.arrived.ArrivedSyncRequest;
import com.cynonex.weiju.api.response.arrived.ArrivedItem;
import com.cynonex.weiju.api.response.arrived.ArrivedListResponse;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 签到列表载入任务
 */
public class ArrivedListLoader extends BaseLoader {
    private static final String CLASS_NAME = ArrivedListLoader.class.getCanonicalName();

    /** sync result */
    ArrivedListResponse syncResult = null;

    /** next cursor */
    private int nextCursor = 0;

    /** last time for loadByBeginEnd */
    long lastTime = 0;

    /** arrived record list */
    public List<ArrivedRecord> records;

    /** pending list */
    private List<ArrivedRecord> pendingRecords;

    /** current record position */
    public int selectedIndex;

    /** tag */
    public Object tag;

    /** daily statistics */
    public DailyStats summary = null;

    /** unread record count of the sync range */
    public long rangeCount;

    /** record count of the sync range */
    public long rangeTotal;

    /**
     * Every load method reads context and arguments; they are assigned here as well as being
     * passed to the base constructor.
     */
    public ArrivedListLoader(Context pContext, Bundle pArguments) {
        super(pContext, pArguments);
        context = pContext;
        arguments = pArguments;
    }

    @Override
    public void onLoad(int pLoadType) {
        if (arguments != null && arguments.containsKey("extra.tag")) {
            tag = arguments.get("extra.tag");
        }
        switch (pLoadType) {
            case 1: {
                loadFromCursor();
                break;
            }
            case 2: {
                loadRange();
                break;
            }
            case 3:
            case 21: {
                loadByBeginEnd();
                break;
            }
            case 4: {
                checkHasDirty();
                break;
            }
            case 5:
            case 7: {
                checkHasPending();
                break;
            }
            case 25: {
                syncAllPages();
                break;
            }
            case 24: {
                loadLatestRecord();
                break;
            }
            case 358: {
                locateCursor();
                break;
            }
            case 23: {
                loadMonthRecords();
                break;
            }
            case 18: {
                syncAndCountRange();
                break;
            }
            case 274: {
                markRecordsRead();
                break;
            }
            default: {
                break;
            }
        }

        // Reversal happens after buildDailyStats has already walked the list in its stored order,
        // so the day counts are unaffected.
        if (summary != null && records != null && records.size() > 0) {
            Collections.reverse(records);
        }

        // Separators go in before the header, so the header ends up at index 0 ahead of every
        // other entry.
        boolean vGroup = arguments == null ? false : arguments.getBoolean("extra.group", false);
        if (vGroup) {
            insertDaySeparators();
        }

        boolean vCount = arguments == null ? false : arguments.getBoolean("extra.count", false);
        if (vCount) {
            insertCountHeader();
        }

        // dayRecords gets a new list holding the final entries, separators and header included, so
        // later reassignment of records does not reach it.
        if (summary != null) {
            summary.dayRecords = new ArrayList<>();
            summary.dayRecords.addAll(records);
        }
    }

    /**
     * Requests the page that starts at nextCursor; PageCallback stores the response in syncResult
     * for the caller to merge.
     */
    private void fetchPage() {
        ArrivedListRequest vPart = new ArrivedListRequest(nextCursor, -1);
        vPart.setCallback(new PageCallback(this, Objects.requireNonNull(vPart)));
        start(vPart);
    }

    /**
     * Pages from cursor 0 and saves each page, stopping when paging ends, a request fails, or the
     * cursor reaches ids already stored; records is then read back from the database.
     */
    private void syncAllPages() {
        ArrivedRecordHelper vHelper;
        ArrivedRecord vLatest;

        nextCursor = 0;
        vHelper = ArrivedRecordHelper.getInstance(context);
        // Taken before any page is merged, so the stop check below compares with what was stored
        // before this sync.
        vLatest = vHelper.getLatest();

        while (nextCursor != -1) {
            fetchPage();
            // A failed request ends paging; pages merged before it stay saved.
            if (!result.isValid()) {
                break;
            }
            applySyncResult(syncResult);
            // Cleared so that a round without a fresh response merges null, which ends the loop,
            // instead of merging the same page again.
            syncResult = null;

            if (nextCursor == -1) {
                break;
            }
            // With a latest local id of 120, a next cursor of 100 stops paging here, while a
            // cursor of 130 fetches another page.
            if (vLatest != null && nextCursor <= vLatest.getId()) {
                break;
            }
        }

        // The list comes from the database, not from the fetched pages, so it also holds records
        // stored earlier.
        records = vHelper.getAll();
    }

    /**
     * ServerSyncCallback places the response in syncResult; syncAndCountRange merges it.
     */
    private void requestServerSync() {
        ArrivedSyncRequest vSync;
        vSync = new ArrivedSyncRequest();
        vSync.setCallback(new ServerSyncCallback(this, Objects.requireNonNull(vSync)));
        start(vSync);
    }

    /**
     * Time-bounded page request whose response TimeRangeCallback stores in syncResult.
     */
    private void fetchTimeRange(int pCursor, long pRangeBegin, long pRangeEnd) {
        ArrivedListRequest vPart = new ArrivedListRequest(pCursor, pRangeBegin, pRangeEnd);
        vPart.setCallback(new TimeRangeCallback(this, Objects.requireNonNull(vPart)));
        start(vPart);
    }

    /**
     * Fetches one page from extra.cursor, saves it, and then reads local records from
     * extra.begin.id upward; both extras are required.
     */
    private void loadFromCursor() {
        ArrivedRecordHelper vHelper;

        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        if (!arguments.containsKey("extra.cursor")) {
            // no "from cursor" specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int vFrom = arguments.getInt("extra.cursor");

        if (!arguments.containsKey("extra.begin.id")) {
            // no begin id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeFrom = arguments.getInt("extra.begin.id");

        ArrivedListRequest vPart = new ArrivedListRequest(vFrom, -1);
        vPart.setCallback(new BeginCursorCallback(this, Objects.requireNonNull(vPart)));
        start(vPart);

        // start must have finished by here, since result and syncResult are read straight after
        // it.
        if (result.isValid()) {
            applySyncResult(syncResult);

            vHelper = ArrivedRecordHelper.getInstance(context);

            // A begin id of 0 passes true as the last getByIdRange flag; any other begin id passes
            // false, with Integer.MAX_VALUE as the upper id either way.
            if (vRangeFrom == 0) {
                records = vHelper.getByIdRange((long) vRangeFrom, (long) Integer.MAX_VALUE, true);
            } else {
                records = vHelper.getByIdRange((long) vRangeFrom, (long) Integer.MAX_VALUE, false);
            }
        }
    }

    /**
     * Like loadFromCursor but also needs extra.end.id, which selects between a bounded id range
     * and a wrapped one.
     */
    private void loadRange() {
        ArrivedRecordHelper vHelper;
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        if (!arguments.containsKey("extra.cursor")) {
            // no "from cursor" specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int vFrom = arguments.getInt("extra.cursor");

        if (!arguments.containsKey("extra.begin.id")) {
            // no begin id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeFrom = arguments.getInt("extra.begin.id");
        if (!arguments.containsKey("extra.end.id")) {
            // no end id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }
        int vRangeTo = arguments.getInt("extra.end.id");

        ArrivedListRequest vPart = new ArrivedListRequest(vFrom, -1);
        vPart.setCallback(new EndCursorCallback(this, Objects.requireNonNull(vPart)));
        start(vPart);

        if (result.isValid()) {
            applySyncResult(syncResult);
            vHelper = ArrivedRecordHelper.getInstance(context);

            // An end id of 0 wraps around: with a cursor of 50 the list holds ids 51 upward first,
            // then ids 0 to 50 read with the flag set.
            if (vRangeTo == 0) {
                records = vHelper.getByIdRange((long) (vFrom + 1), (long) Integer.MAX_VALUE, false);
                records.addAll(vHelper.getByIdRange(0L, (long) vFrom, true));
            } else {
                records = vHelper.getByIdRange((long) vRangeFrom, (long) vRangeTo, false);
            }
        }
    }

    /**
     * load records between the beginning and ending ids
     */
    private void loadByBeginEnd() {
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.begin.id")) {
            // no begin id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeFrom = arguments.getInt("extra.begin.id");

        // Kept in the field for insertDaySeparators; it defaults to 0 when extra.time is absent.
        lastTime = arguments.getLong("extra.time", 0);

        if (!arguments.containsKey("extra.end.id")) {
            // no end id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeTo = arguments.getInt("extra.end.id");

        // extra.limit defaults to true; no request is sent, and the result is SUCCESS even when
        // the list is empty.
        boolean vFromFirst = arguments.getBoolean("extra.limit", true);
        records = ArrivedRecordHelper.getInstance(context).getByIdRange((long) vRangeFrom, (long) vRangeTo, vFromFirst);
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * load records between the beginning and ending ids and locate the cursor among them.
     */
    private void locateCursor() {
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.begin.id")) {
            // no begin id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeFrom = arguments.getInt("extra.begin.id");

        if (!arguments.containsKey("extra.end.id")) {
            // no end id specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }
        int vRangeTo = arguments.getInt("extra.end.id");

        if (!arguments.containsKey("extra.cursor")) {
            // no cursor specified
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no cursor");
            return;
        }
        int resumeAt = arguments.getInt("extra.cursor");

        records = ArrivedRecordHelper.getInstance(context).getByIdRange((long) vRangeFrom, (long) vRangeTo, false);

        // Falls back to 0 when no record has the cursor id, including on an empty list; the first
        // match wins, so with ids 7, 9, 12 and a cursor of 9 the index is 1.
        selectedIndex = 0;
        int vCount = records.size();
        for (int i = 0; i < vCount; i++) {
            if (records.get(i).getId() == resumeAt) {
                selectedIndex = i;
                break;
            }
        }

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * The answer is carried by the result code alone: SUCCESS when the helper reports dirty
     * records, FAILED otherwise.
     */
    private void checkHasDirty() {
        if (ArrivedRecordHelper.getInstance(context).hasDirty()) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
    }

    /**
     * Same pattern as checkHasDirty, for pending records.
     */
    private void checkHasPending() {
        if (ArrivedRecordHelper.getInstance(context).hasPending()) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
    }

    /**
     * On DB_NO_DATA records keeps whatever it held before.
     */
    private void loadLatestRecord() {
        ArrivedRecord vRecord = ArrivedRecordHelper.getInstance(context).getLatest();
        if (vRecord != null) {
            records = new ArrayList<>();
            records.add(vRecord);
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
        }
    }

    /**
     * Linear search keyed by source name, so each name gets one bucket; adding records from
     * sources A, B, A yields A with 2.0 and B with 1.0.
     */
    private List<Bucket> addToBucket(List<Bucket> pBuckets, ArrivedRecord pRecord) {
        for (Bucket vItem : pBuckets) {
            if (vItem.key.equals(pRecord.getSourceName())) {
                vItem.count += 1.0;
                return pBuckets;
            }
        }
        Bucket vBucket = new Bucket();
        vBucket.key = pRecord.getSourceName();
        vBucket.count = 1.0;
        pBuckets.add(vBucket);
        return pBuckets;
    }

    /** number of seconds for a day */
    private static final long SECONDS_OF_A_DAY = 24 * 60 * 60;

    /**
     * Counts records per day in one pass, moving a shared cursor forward. Example: begin 0, three
     * days, times 10, 90000 and 90001 give day counts [1, 2, 0] and a total of 3.
     */
    private DailyStats buildDailyStats(List<ArrivedRecord> pRecords, long pRangeBegin, int pDaysOfMonth) {
        ArrivedRecord vRecord;

        long vRangeEndInclusion;
        int vUnread = 0;
        int vTotal = 0;
        int vDayCount = 0;
        boolean vExitWhileCondition;

        long vRangeBegin;
        int vListSize = pRecords.size();
        int[] vStats = new int[pDaysOfMonth];
        List<Bucket> vBuckets = new ArrayList<>();

        vRangeBegin = pRangeBegin;

        int cursor = 0;

        for (int i = 0; i < pDaysOfMonth; i++) {
            vDayCount = 0;
            // Each day covers the half-open window from vRangeBegin up to, but not including,
            // vRangeBegin plus one day.
            vRangeEndInclusion = vRangeBegin + SECONDS_OF_A_DAY;
            vExitWhileCondition = false;

            do {
                if (cursor < vListSize) {
                    vRecord = pRecords.get(cursor);
                    // A record earlier than the current window also takes the else branch and is
                    // never passed, so pRecords must be in ascending time order starting at or
                    // after pRangeBegin for later days to be counted.
                    if (vRecord.getTime() >= vRangeBegin && vRecord.getTime() < vRangeEndInclusion) {
                        // the record is in the range
                        if (!vRecord.isRead()) {
                            vUnread++;
                        }
                        vTotal++;
                        addToBucket(vBuckets, pRecords.get(cursor));
                        vDayCount++;
                        cursor++;
                    } else {
                        // record is outside the current day, go on with the next day
                        vExitWhileCondition = true;
                    }
                } else {
                    vExitWhileCondition = true;
                }
            } while (vExitWhileCondition == false);

            // Records after the last day are left unconsumed and are not counted in the unread or
            // total figures.
            vStats[i] = vDayCount;
            vRangeBegin += SECONDS_OF_A_DAY;
        }

        // Stored in the field too, which is what makes onLoad reverse records and fill dayRecords.
        summary = new DailyStats();
        summary.dayCounts = vStats;
        summary.buckets = vBuckets;
        summary.unreadCount = vUnread;
        summary.totalCount = vTotal;
        summary.startTime = pRangeBegin;
        summary.endTime = pRangeBegin + pDaysOfMonth * 24 * 60 * 60;
        return summary;
    }

    /**
     * Syncs the time range from extra.time.start to extra.time.end page by page, saves what was
     * merged, and builds per-day statistics for extra.time.day_of_month days.
     */
    private void loadMonthRecords() {
        long vBegin, vEnd;
        long vSyncBegin;
        int vDayOfMonth;
        int vCursor;
        ArrivedRecord vLast;
        ArrivedRecordHelper vHelper;

        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.time.start")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin time");
            return;
        }
        vBegin = arguments.getLong("extra.time.start");

        if (!arguments.containsKey("extra.time.end")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end time");
            return;
        }
        vEnd = arguments.getLong("extra.time.end");

        if (!arguments.containsKey("extra.time.day_of_month")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no day of month");
            return;
        }
        vDayOfMonth = arguments.getInt("extra.time.day_of_month");

        vHelper = ArrivedRecordHelper.getInstance(context);
        vLast = vHelper.getLatest(vBegin, vEnd);

        // sync only what comes after the last local record of the range
        vSyncBegin = vBegin;
        // Example: a latest local record at time 1000 makes the fetch start at 1001.
        if (vLast != null) {
            vSyncBegin = vLast.getTime() + 1;
        }

        vCursor = 0;
        pendingRecords = new ArrayList<>();
        // Zeroed once here and then summed over every page by applySyncResultPaged.
        rangeCount = 0;

        do {
            // Raised before each request; TimeRangeCallback clears it on success.
            loading = true;
            fetchTimeRange(vCursor, vSyncBegin, vEnd);
            if (result.isValid()) {
                // Passing true lets stored records at state 9 return to state 1.
                vCursor = applySyncResultPaged(syncResult, true);
            } else {
                vCursor = -1;
            }
        } while (vCursor != -1);

        // Saved only when the last request succeeded, so a failure on a later page also drops the
        // merged records of earlier pages.
        if (result.isValid()) {
            vHelper.saveAll(pendingRecords);
        }

        // The local range is read and counted whether or not the sync succeeded, so result can
        // report a failure while records and summary are set.
        records = vHelper.getByTimeRange(vBegin, vEnd);

        buildDailyStats(records, vBegin, vDayOfMonth);
    }

    /**
     * Optionally merges one server sync response, then counts records in the time range given by
     * extra.time.start and extra.time.end.
     */
    private void syncAndCountRange() {
        boolean vSyncServer;
        long vBegin, vEnd;
        ArrivedRecordHelper vHelper;
        ArrivedRecord vPending;

        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.sync_server")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sync_server");
            return;
        }
        vSyncServer = arguments.getBoolean("extra.sync_server");

        if (!arguments.containsKey("extra.time.start")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin time");
            return;
        }
        vBegin = arguments.getLong("extra.time.start");

        if (!arguments.containsKey("extra.time.end")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end time");
            return;
        }
        vEnd = arguments.getLong("extra.time.end");

        vHelper = ArrivedRecordHelper.getInstance(context);

        if (vSyncServer) {
            pendingRecords = new ArrayList<>();
            requestServerSync();
            if (result.isValid()) {
                // false keeps state 9 on existing records, and the returned cursor is ignored, so
                // only one response is merged.
                applySyncResultPaged(syncResult, false);

                // Only records missing from the database are saved, at state 9; existing records
                // changed in memory by the merge are not written back.
                for (ArrivedRecord pending : pendingRecords) {
                    vPending = vHelper.findById(pending.getId());
                    if (vPending == null) {
                        pending.setSyncState(9);
                        vHelper.save(pending);
                    }
                }
            }
        }

        // These database counts replace the rangeCount built during the merge.
        rangeCount = vHelper.getCount(vBegin, vEnd);
        rangeTotal = vHelper.getTotal(vBegin, vEnd);

        // SUCCESS is set even when the server request failed.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * mark the record in the list read.
     */
    private void markRecordsRead() {
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!arguments.containsKey("extra.ids")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no ids");
            return;
        }
        long[] vIds;
        vIds = arguments.getLongArray("extra.ids");

        ArrivedRecordHelper vHelper = ArrivedRecordHelper.getInstance(context);


        List<Long> vIn = new ArrayList<>();
        List<ArrivedRecord> vOut = new ArrayList<>();

        // Batches are written when i % 500 is 0: with 1200 ids that is at i = 0 (1 id), i = 500
        // (500 ids) and i = 1000 (500 ids), and the block after the loop writes the remaining 199.
        for (int i = 0; i < vIds.length; i++) {
            vIn.add(vIds[i]);
            if (i % 500 == 0) {
                vOut.addAll(vHelper.getByIds(vIn));
                for (ArrivedRecord item : vOut) {
                    item.setRead(true);
                }
                vHelper.saveAll(vOut);
                vIn.clear();
                vOut.clear();
            }
        }
        // Writes the ids left after the loop; with an empty array this looks up an empty id list.
        vOut.addAll(vHelper.getByIds(vIn));
        for (ArrivedRecord item : vOut) {
            item.setRead(true);
        }
        vHelper.saveAll(vOut);

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * archive over the sync result to local database
     * 
     * @param pResult
     */
    private void applySyncResult(ArrivedListResponse pResult) {
        int vCount;

        // A null response ends paging and leaves rangeCount unchanged.
        if (pResult == null) {
            nextCursor = -1;
            return;
        }

        vCount = pResult.getCount();

        // rangeCount covers one page, because each call starts it again at 0.
        rangeCount = 0;

        ArrivedRecordHelper vHelper = ArrivedRecordHelper.getInstance(context);
        if (vCount > 0) {
            List<ArrivedItem> vRemoteList;
            vRemoteList = pResult.getItems();
            List<ArrivedRecord> vDirty = new ArrayList<>();
            ArrivedRecord vRecord;
            String vDetail;

            for (ArrivedItem vItem : vRemoteList) {
                // Each item either becomes a new record or updates the stored record with the same
                // id, with server fields overwriting the local ones.
                vRecord = vHelper.findById(vItem.getId());

                // Stays empty when the item has no source.
                vDetail = "";
                if (vItem.getSource() != null) {
                    vDetail = DialogUtils.formatTitle(vItem.getSource().getName());
                }

                if (vRecord == null) {
                    vRecord = new ArrivedRecord();
                    vRecord.setId(vItem.getId());
                    vRecord.setTime(vItem.getTime());
                    vRecord.setTitle(vItem.getTitle());
                    vRecord.setContent(vItem.getContent());
                    vRecord.setSender(vItem.getSender());
                    vRecord.setReceiver(vItem.getReceiver());
                    if (vItem.getAttachment() != null) {
                        vRecord.setAttachmentUrl(vItem.getAttachment().getUrl());
                    } else {
                        vRecord.setAttachmentUrl("");
                    }

                    // A null result from DialogUtils.formatTitle is stored as an empty string.
                    vRecord.setSourceName(vDetail == null ? "" : vDetail);

                    // New records start unread at state 1 and are counted in rangeCount.
                    vRecord.setRead(false);
                    vRecord.setSyncState(1);
                    rangeCount++;
                } else {
                    vRecord.setTime(vItem.getTime());
                    vRecord.setTitle(vItem.getTitle());
                    vRecord.setContent(vItem.getContent());
                    vRecord.setSender(vItem.getSender());
                    vRecord.setReceiver(vItem.getReceiver());
                    if (vItem.getAttachment() != null) {
                        vRecord.setAttachmentUrl(vItem.getAttachment().getUrl());
                    } else {
                        vRecord.setAttachmentUrl("");
                    }
                    vRecord.setSourceName(vDetail == null ? "" : vDetail);

                    // A stored record at state 9 returns to state 1 when the server lists it
                    // again.
                    if (vRecord.getSyncState() == 9) {
                        vRecord.setSyncState(1);
                    }

                    // A placeholder is filled in, marked unread and counted like a new record.
                    if (vRecord.isPlaceholder()) {
                        vRecord.setSyncState(1);
                        vRecord.setRead(false);
                        rangeCount++;
                    }
                }
                vDirty.add(vRecord);
            }
            // All merged records of the page are saved in one call.
            vHelper.saveAll(vDirty);
        }

        // When the next cursor points to an id not stored yet, an empty record with time 0 and
        // state 3 is saved under that id.
        if (pResult.getNextCursor() > 0) {
            ArrivedRecord vExists = vHelper.findById(pResult.getNextCursor());
            if (vExists == null) {
                ArrivedRecord vRecord = new ArrivedRecord();
                vRecord.setId(pResult.getNextCursor());
                vRecord.setTime(0L);
                vRecord.setTitle("");
                vRecord.setContent("");
                vRecord.setSender("");
                vRecord.setReceiver("");
                vRecord.setAttachmentUrl("");
                vRecord.setSourceName("");

                vRecord.setRead(false);
                vRecord.setSyncState(3);
                vHelper.save(vRecord);
            }
        }

        if (pResult.getNextCursor() <= 0) {
            nextCursor = -1;
        } else {
            nextCursor = pResult.getNextCursor();
        }
    }

    /**
     * Same merge as applySyncResult, but nothing is saved, no cursor placeholder is created and
     * rangeCount is not reset; records go into pendingRecords and the result is the next cursor,
     * or -1 when paging is over.
     */
    private int applySyncResultPaged(ArrivedListResponse pResult, boolean pResetRemove) {
        ArrivedRecordHelper vHelper;
        int vCount, vNextCursor;

        if (pResult == null) {
            // next cursor -1 means end of iteration
            vNextCursor = -1;
        } else {
            vCount = pResult.getCount();

            vHelper = ArrivedRecordHelper.getInstance(context);
            if (vCount > 0) {
                List<ArrivedItem> vRemoteList;
                vRemoteList = pResult.getItems();
                ArrivedRecord vRecord;
                String vDetail;

                for (ArrivedItem vItem : vRemoteList) {
                    vRecord = vHelper.findById(vItem.getId());

                    vDetail = "";
                    if (vItem.getSource() != null) {
                        vDetail = DialogUtils.formatTitle(vItem.getSource().getName());
                    }

                    if (vRecord == null) {
                        vRecord = new ArrivedRecord();
                        vRecord.setId(vItem.getId());
                        vRecord.setTime(vItem.getTime());
                        vRecord.setTitle(vItem.getTitle());
                        vRecord.setContent(vItem.getContent());
                        vRecord.setSender(vItem.getSender());
                        vRecord.setReceiver(vItem.getReceiver());
                        if (vItem.getAttachment() != null) {
                            vRecord.setAttachmentUrl(vItem.getAttachment().getUrl());
                        } else {
                            vRecord.setAttachmentUrl("");
                        }

                        vRecord.setSourceName(vDetail == null ? "" : vDetail);

                        vRecord.setRead(false);
                        vRecord.setSyncState(1);
                        rangeCount++;
                    } else {
                        vRecord.setTime(vItem.getTime());
                        vRecord.setTitle(vItem.getTitle());
                        vRecord.setContent(vItem.getContent());
                        vRecord.setSender(vItem.getSender());
                        vRecord.setReceiver(vItem.getReceiver());
                        if (vItem.getAttachment() != null) {
                            vRecord.setAttachmentUrl(vItem.getAttachment().getUrl());
                        } else {
                            vRecord.setAttachmentUrl("");
                        }
                        vRecord.setSourceName(vDetail == null ? "" : vDetail);

                        // Only the caller's flag decides whether state 9 returns to 1 here.
                        if (pResetRemove) {
                            if (vRecord.getSyncState() == 9) {
                                vRecord.setSyncState(1);
                            }
                        }

                        if (vRecord.isPlaceholder()) {
                            vRecord.setSyncState(1);
                            vRecord.setRead(false);
                            rangeCount++;
                        }
                    }
                    pendingRecords.add(vRecord);
                }
            }

            if (pResult.getNextCursor() <= 0) {
                // end of iteration
                vNextCursor = -1;
            } else {
                // next cursor
                vNextCursor = pResult.getNextCursor();
            }
        }
        return vNextCursor;
    }

    /**
     * insert day separator
     */
    private void insertDaySeparators() {
        if (records == null || records.isEmpty()) {
            return;
        }

        List<ArrivedRecord> vClone = new ArrayList<>();

        long vTime;

        for (ArrivedRecord record : records) {
            vTime = record.getTime();
            // With lastTime 0 and two records on the same day, a state 7 copy of the first record
            // goes before it and none before the second.
            if (!TimeUtils.isSameDay(lastTime, vTime)) {
                // Placeholders never get a separator and do not move lastTime, so the next real
                // record of a new day still gets one.
                if (!record.isPlaceholder()) {
                    lastTime = vTime;
                    ArrivedRecord vTag = new ArrivedRecord(record);
                    vTag.setSyncState(7);
                    vClone.add(vTag);
                }
            }
            vClone.add(record);
        }
        records = vClone;
    }

    /**
     * insert count header
     */
    private void insertCountHeader() {
        // The header is a blank record at state 8; nothing is added when records is null.
        if (records != null) {
            ArrivedRecord vRecord = new ArrivedRecord();
            vRecord.setSyncState(8);
            records.add(0, vRecord);
        }
    }

    /** Statistics */
    public static class DailyStats {

        /** record count of each day */
        public int[] dayCounts;

        /** record count of each source */
        public List<Bucket> buckets;

        /** the original list in the range of start,day, end time */
        public List<ArrivedRecord> dayRecords;

        /** unread record count */
        public int unreadCount = 0;

        /** number of all the item */
        public int totalCount = 0;

        /** begin time */
        public long startTime = 0;

        /** end time */
        public long endTime = 0;

        /**
         * Builds the text [counts],total,["date"]: day counts {1, 2, 0} give [1,2,0],3 followed by
         * the start date from TimeUtils.formatDate in brackets.
         */
        public String toJson() {
            int vTotal = 0;
            StringBuffer vBuffer = new StringBuffer();
            boolean vFirst;

            // add day count
            vFirst = true;
            vBuffer.append("[");
            if (dayCounts != null) {
                for (int count : dayCounts) {
                    if (!vFirst) {
                        vBuffer.append(",");
                    } else {
                        vFirst = false;
                    }
                    vBuffer.append(count);
                    // The total is summed from dayCounts, not taken from totalCount; with null
                    // dayCounts the output starts with [],0.
                    vTotal += count;
                }
            }
            vBuffer.append("]");
            vBuffer.append(",");

            // extra counter
            vBuffer.append(vTotal);
            vBuffer.append(",");

            // extra first day
            vBuffer.append("[");
            vBuffer.append("\"").append(TimeUtils.formatDate(startTime)).append("\"");
            vBuffer.append("]");

            return vBuffer.toString();
        }
    }

    /** Bucket */
    public static class Bucket {
        /**
         * Incremented by 1.0 for each record of the source in addToBucket.
         */
        public double count;

        public String key;
    }
}
