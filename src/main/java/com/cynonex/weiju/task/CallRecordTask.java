/*
 * Loads call records for one of four load ids and then prepares the list for display. Server data
 * arrives through ServerRecordSyncCallback or ServerResultCallback, which write serverResult and
 * result. saveServerRecords turns each reply into CallRecord objects collected in pendingRecords,
 * which the calling method then saves through CallRecordHelper. After the chosen operation, onLoad
 * may reverse the list, insert date separators with status 7 and a count header with status 8, and
 * copy the final list into stats. Time-range queries also build per-day received and missed counts
 * into a CallStats, which toJson renders as text.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.call.ServerRecordPageRequest;
import com.cynonex.weiju.net.request.call.ServerRecordRequest;
import com.cynonex.weiju.net.response.call.ServerRecordItem;
import com.cynonex.weiju.net.response.call.ServerRecordResult;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.db.data.CallRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.ui.security.call.CallTypes;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CallRecordTask extends BaseLoader {

    /**
     * Result list of the last operation; onLoad replaces or extends it with separators and a
     * header when the arguments ask for them.
     */
    public List<CallRecord> records;

    /* server response */
    ServerRecordResult serverResult;

    /**
     * Counts records found new or changed by saveServerRecords during a paged query;
     * syncRecordsWithServer overwrites it with helper.getCount for the range.
     */
    public long newRecordCount;

    /**
     * Total stored records in the range, set only by syncRecordsWithServer.
     */
    public long recordCount;

    /**
     * Collects the records built by saveServerRecords; each caller creates a fresh list before
     * requesting data.
     */
    private List<CallRecord> pendingRecords;

    /**
     * Starts at 0 and is reset at the start of each insertDateSeparators call, so every call groups
     * its records from scratch.
     */
    private long lastDayStart = 0; // timestamp of the last inserted date separator

    private static final String TAG = CallRecordTask.class.getCanonicalName();

    /**
     * Set by buildStats and never cleared here, so a later load on the same task still sees stats
     * from an earlier query.
     */
    public CallStats stats;

    /**
     * Index in records of the record whose id was passed as extra.cursor, set by
     * loadRecordsByIdRange.
     */
    public int cursor;

    /**
     * Copied unchanged from the extra.tag argument at the start of each load.
     */
    public Object tag;

    public CallRecordTask(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        if (null != arguments && arguments.containsKey("extra.tag")) {
            tag = arguments.get("extra.tag");
        }
        // An unknown id runs no operation but still goes through the post-processing below.
        switch (id) {
            case 20:
                syncRecordsWithServer();
                break;
            case 23:
                queryRecordsByTime();
                break;
            case 274:
                markRecordsRead();
                break;
            case 360:
                loadRecordsByIdRange();
                break;
        }

        // The reverse runs before grouping, so separators follow the reversed order.
        if (null != stats && null != records && records.size() > 0) {
            Collections.reverse(records);
        }

        boolean isGroup = (null == arguments ? false : arguments.getBoolean("extra.group", false));
        if (isGroup) {
            insertDateSeparators();
        }

        // The header is added after the separators, so it ends up first in the list.
        boolean validCount = (null == arguments ? false : arguments.getBoolean("extra.count", false));
        if (validCount) {
            insertCountHeader();
        }

        // stats.records receives a copy of the final list, with separators and header included.
        if (null != stats) {
            stats.records = new ArrayList<>();
            stats.records.addAll(records);
        }
    }

    /**
     * A separator is a copy of the record that opens a new day, with status 7, placed just before
     * that record. Records on days A, A, B give sep, A, A, sep, B. Each record is compared with
     * the record that opened the current group, not with its neighbour.
     */
    private void insertDateSeparators() {
        if (null != records && !records.isEmpty()) {
            lastDayStart = 0;
            List<CallRecord> groupedRecords = new ArrayList<>();

            for (CallRecord r : records) {
                long currentTime = r.getTime();

                // compare the timestamp with the day of the last separator
                if (!TimeUtils.isSameDay(lastDayStart, currentTime)) {
                    // a new date arrived, insert related separator
                    lastDayStart = currentTime;
                    CallRecord separator = new CallRecord(r);
                    separator.setStatus(7); // date separator entry
                    groupedRecords.add(separator);
                }

                groupedRecords.add(r); // add the record itself
            }

            records = groupedRecords;
        }
    }

    private void insertCountHeader() {
        if (null != records) {
            // The header is an empty record with status 8, added even when the list is empty.
            CallRecord header = new CallRecord();
            header.setStatus(8);
            records.add(0, header);
        }
    }

    /**
     * Pulls records newer than the latest stored one in the range from the server page by page and
     * saves them. It then reads the whole range back and builds stats from it. Requires
     * extra.time.start, extra.time.end and extra.time.day_of_month.
     */
    private void queryRecordsByTime() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return;
        }

        if (!arguments.containsKey("extra.time.start")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin time");
            return;
        }

        if (!arguments.containsKey("extra.time.end")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end time");
            return;
        }

        if (!arguments.containsKey("extra.time.day_of_month")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no day of month");
            return;
        }

        long begin = arguments.getLong("extra.time.start");
        long end = arguments.getLong("extra.time.end");
        int monthDayCount = arguments.getInt("extra.time.day_of_month");

        CallRecordHelper helper = CallRecordHelper.getInstance(context);

        CallRecord latest = helper.getLatest(begin, end); // the latest record
        // With a stored latest record at 1000, the server is asked from 1001; with none, from
        // begin.
        long sync = (null == latest ? begin : latest.getTime() + 1); // increase the timestamp to escape duplication

        int cursor = 0;

        pendingRecords = new ArrayList<>(); // initialize for receiving records data from server
        newRecordCount = 0; // received new record count

        do {
            // Set before each page request; the callback clears it as it writes serverResult and
            // result.
            loading = true;

            requestRecordPage(cursor, sync, end);

            // The next cursor of each page drives the loop; a missing reply, a cursor of 0 or
            // less, or an invalid result ends it with -1.
            if (result.isValid()) {
                cursor = saveServerRecords(serverResult, true);
            } else {
                cursor = -1;
            }

        } while (cursor != -1);

        // All pages are saved in one batch, and only when the final result is valid.
        if (result.isValid()) {
            helper.saveAll(pendingRecords);
        }

        // The list comes from the store, so it holds records saved before this query as well as
        // the new ones.
        records = helper.getByTimeRange(begin, end);

        // build stats
        buildStats(records, begin, monthDayCount);
    }

    /**
     * Requests the full server record list; its reply lands in serverResult through
     * ServerResultCallback.
     */
    private void requestServerSync() {
        ServerRecordRequest request = new ServerRecordRequest();
        request.setCallback(new ServerResultCallback(CallRecordTask.this, Objects.requireNonNull(request)));
        start(request);
    }

    /**
     * Requests one page starting at cursor for times from begin to end; its reply lands in
     * serverResult through ServerRecordSyncCallback.
     */
    private void requestRecordPage(int cursor, long begin, long end) {
        ServerRecordPageRequest request = new ServerRecordPageRequest(cursor, begin, end);
        request.setCallback(new ServerRecordSyncCallback(CallRecordTask.this, Objects.requireNonNull(request)));
        start(request);
    }

    /**
     * Loads stored records between two ids and finds the position of the record named by
     * extra.cursor.
     */
    private void loadRecordsByIdRange() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return;
        }

        if (!arguments.containsKey("extra.begin.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin id");
            return;
        }

        if (!arguments.containsKey("extra.end.id")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end id");
            return;
        }

        int start = arguments.getInt("extra.begin.id");
        int end = arguments.getInt("extra.end.id");
        // extra.cursor is not checked; Bundle.getInt gives 0 when it is absent.
        int target = arguments.getInt("extra.cursor");

        records = CallRecordHelper.getInstance(context).getByIdRange(start, end, false);
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        // Stays 0 when no loaded record has the target id.
        cursor = 0; // default cursor position

        int size = records.size();
        for (int i = 0; i < size; i++) {
            if (records.get(i).getId() == target) {
                cursor = i;
                break;
            }
        }
    }

    /**
     * Marks the records whose ids are in extra.ids as read, writing them in batches.
     */
    private void markRecordsRead() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return;
        }

        if (!arguments.containsKey("extra.ids")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no ids");
            return;
        }

        CallRecordHelper helper = CallRecordHelper.getInstance(context);
        long[] ids = arguments.getLongArray("extra.ids");
        List<Long> readList = new ArrayList<>();
        List<CallRecord> updateList = new ArrayList<>();
        /*
         * read and update records in batches
         */
        int i = 0, NUM_GREEN_DAO_PAGE = 500;
        for (long id : ids) {
            readList.add(id);

            // The check runs before i is incremented, so the first flush comes after the first id
            // and later ones after every 500 more; 1201 ids are written as 1, 500 and 500, with
            // the remaining 200 handled below.
            if (0 == i % NUM_GREEN_DAO_PAGE) {
                updateList.addAll(helper.getByIds(readList));

                for (CallRecord record : updateList) {
                    record.setRead(true);
                }

                helper.saveAll(updateList);

                readList.clear();
                updateList.clear();
            }
            i++;
        }

        // Writes the ids left since the last flush; with no ids at all, this looks up and saves
        // empty lists.
        updateList.addAll(helper.getByIds(readList));

        for (CallRecord record : updateList) {
            record.setRead(true);
        }

        helper.saveAll(updateList);

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Optionally pulls the full server list, stores the records not yet known locally, then counts
     * the range. Requires extra.sync_server, extra.time.start and extra.time.end.
     */
    private void syncRecordsWithServer() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE); // parameter is invalid
            return;
        }

        if (!arguments.containsKey("extra.sync_server")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sync_server");
            return;
        }

        if (!arguments.containsKey("extra.time.start")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no begin time");
            return;
        }

        if (!arguments.containsKey("extra.time.end")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no end time");
            return;
        }

        boolean isSync = arguments.getBoolean("extra.sync_server");

        long begin = arguments.getLong("extra.time.start");
        long end = arguments.getLong("extra.time.end");

        CallRecordHelper helper = CallRecordHelper.getInstance(context);

        if (isSync) {
            pendingRecords = new ArrayList<>();
            requestServerSync();

            if (result.isValid()) {
                // isUpdateMissing is false here, so records with status 9 keep that status.
                saveServerRecords(serverResult, false);

                for (CallRecord record : pendingRecords) {
                    // Only records not already stored are saved, with status 9; changes that
                    // saveServerRecords made to stored records are not written here.
                    if (null == helper.findById(record.getId())) {
                        record.setStatus(9);
                        helper.save(record); // save
                    }
                }
            }
        }

        // Replaces the count accumulated by saveServerRecords.
        newRecordCount = helper.getCount(begin, end);
        recordCount = helper.getTotal(begin, end);

        // Reported as SUCCESS even when the server request left an invalid result.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Splits records into monthDay consecutive days of 86400 time units from start and counts
     * received and missed calls per day. It walks the list once with ordinal, so records must be
     * in ascending time order: a record outside the current day ends that day without being
     * consumed. Once the list runs out, the remaining days get zero. Example: start 0, monthDay 2,
     * an answered call at 100 and an unanswered one at 90000 give received [1,0], missed [0,1],
     * totalCount 2 and endTime 172800.
     */
    private CallStats buildStats(List<CallRecord> records, long start, int monthDay) {
        int size = records.size();

        /* build the statistics model */
        int ordinal = 0, days;
        long current, next = start, todayStart, todayEnd;
        int[] receivedArray = new int[monthDay], missedArray = new int[monthDay];
        int nUnread = 0, nIncoming = 0, nTotal = 0, nMissed = 0;
        boolean exit;

        List<CallTypeCount> typeCountList = new ArrayList<>();

        /* clip the records to days and generate the statistics */
        for (days = 0; days < monthDay; days++) {
            current = next;
            next += 24 * 60 * 60;
            todayStart = current;
            todayEnd = next;

            nIncoming = nMissed = 0;

            exit = false;

            do {
                if (ordinal >= size) {
                    exit = true;
                    break;
                }

                CallRecord record = records.get(ordinal);
                if (record.getTime() < todayStart || record.getTime() >= todayEnd) {
                    break;
                }

                // Unread calls are counted over the whole range, not per day.
                if (!record.isRead()) {
                    nUnread++;
                }

                // A call counts as received unless it was not answered.
                String type = CallTypes.TYPE_STR_RECEIVED;
                if (!records.get(ordinal).getAnswered()) {
                    type = CallTypes.TYPE_STR_MISSED;
                }
                countCallType(typeCountList, type);

                // nIncoming and nMissed reset each day. nTotal counts both kinds, so it ends as
                // the total for the range.
                if (CallTypes.TYPE_STR_RECEIVED.equals(type)) {
                    nIncoming++;
                    nTotal++;
                } else if (CallTypes.TYPE_STR_MISSED.equals(type)) {
                    nMissed++;
                    nTotal++;
                }

                ordinal++;

            } while (!exit);

            receivedArray[days] = nIncoming;
            missedArray[days] = nMissed;
        }

        /* generate all statistics data based on the results */
        stats = new CallStats();
        List<int[]> daily = new ArrayList<>();
        daily.add(receivedArray);
        daily.add(missedArray);

        stats.dayCounts = daily;
        stats.callTypeCounts = typeCountList;
        // totalCount counts both received and missed calls.
        stats.unreadCount = nUnread;
        stats.totalCount = nTotal;

        stats.startTime = start;
        stats.endTime = start + monthDay * 24 * 60 * 60;

        return stats;
    }

    /**
     * Adds one to the entry for type, or appends a new entry with count 1, so entries keep
     * first-seen order.
     */
    private List<CallTypeCount> countCallType(List<CallTypeCount> list, String type) {
        for (CallTypeCount t : list) {
            if (type.equals(t.type)) {
                t.count++;
                return list;
            }
        }

        CallTypeCount t = new CallTypeCount();
        t.type = type;
        t.count = 1;

        list.add(t);
        return list;
    }

    /**
     * Merges one server reply into pendingRecords and returns the next page cursor, or -1 when
     * there is none. Inside this method the parameter result hides the inherited result field. New
     * ids become unread records with status 1. Known ids get their server fields overwritten while
     * their id and read flag stay. pendingRecords must already exist, as both callers ensure.
     */
    private int saveServerRecords(ServerRecordResult result, boolean isUpdateMissing) {
        int nextCursor = -1;
        if (result == null) {
            return nextCursor;
        }

        int count = result.getCount();
        CallRecord record;
        CallRecordHelper helper = CallRecordHelper.getInstance(context);

        if (count > 0) {
            for (ServerRecordItem item : result.getItems()) {
                record = helper.findById(item.getId());
                if (null == record) {
                    record = new CallRecord();

                    record.setDeviceName(item.getDeviceName());
                    record.setId(item.getId());
                    record.setDuration(item.getDuration());
                    record.setAnswered(item.isAnswered());
                    record.setVideo(item.isVideo());
                    record.setRead(false);
                    record.setSnapshot(item.getSnapshot());
                    record.setTime(item.getTime());
                    record.setStatus(1);
                    record.setCaller(item.getCaller());
                    newRecordCount++;
                } else {
                    record.setDeviceName(item.getDeviceName());
                    record.setDuration(item.getDuration());
                    record.setAnswered(item.isAnswered());
                    record.setVideo(item.isVideo());
                    record.setSnapshot(item.getSnapshot());
                    record.setTime(item.getTime());
                    record.setCaller(item.getCaller());

                    // A record stored with status 9 by syncRecordsWithServer is set back to 1
                    // during a paged query.
                    if (isUpdateMissing && record.getStatus() == 9) {
                        record.setStatus(1);
                    }

                    // A changed known record counts as new again and gets status 1.
                    if (record.getChanged()) {
                        record.setStatus(1);
                        newRecordCount++;
                    }
                }

                pendingRecords.add(record);
            }
        }

        // A cursor of 0 or below means there is no further page, so 0 returns -1 and 40 returns
        // 40.
        if (result.getNextCursor() <= 0) {
            nextCursor = -1;
        } else {
            nextCursor = result.getNextCursor();
        }

        return nextCursor;
    }

    /**
     * Statistics for one time range, built by buildStats; dayCounts holds the received array and
     * then the missed array, each with one count per day.
     */
    public static class CallStats {

        public long startTime;

        public long endTime;

        public int unreadCount = 0;

        public int totalCount = 0;

        public List<int[]> dayCounts;

        public List<CallTypeCount> callTypeCounts;

        public List<CallRecord> records;

        /**
         * Writes each daily array as [a,b,...] followed by its sum, all separated by commas, then
         * the grand total and the quoted start date in brackets. dayCounts [[1,0],[0,1]] gives
         * [1,0],1,[0,1],1,2,["date"]. The output has no outer brackets.
         */
        public String toJson() {
            final char quote = '"';
            final char comma = ',';
            int size = 0, sum = 0;

            StringBuffer buffer = new StringBuffer();
            boolean first = true;

            for (int[] days : dayCounts) {
                if (!first) {
                    buffer.append(comma);
                } else {
                    first = false;
                }

                buffer.append('[');

                // A null array writes [] and adds no sum after it.
                if (null == days) {
                    buffer.append(']');
                    continue;
                }

                boolean firstPerDay = true;

                for (int count : days) {
                    if (!firstPerDay) {
                        buffer.append(comma);
                    } else {
                        firstPerDay = false;
                    }

                    buffer.append(count);
                    sum += count;
                }

                buffer.append(']');

                buffer.append(comma);
                buffer.append(sum);
                size += sum;
                sum = 0;
            }

            buffer.append(comma);
            buffer.append(size);
            buffer.append(comma);

            // append the date header
            buffer.append('[');
            buffer.append(quote);
            buffer.append(TimeUtils.formatDate(startTime));
            buffer.append(quote);
            buffer.append(']');

            return buffer.toString();
        }
    }

    /**
     * One entry of the call type tally: a type string from CallTypes and how many calls had it.
     */
    public static class CallTypeCount {
        public String type;
        public int count;
    }
}
