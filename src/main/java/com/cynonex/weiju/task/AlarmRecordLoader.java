/*
 * Loads alarm records by action code: some actions page through the server and merge each page
 * into the local AlarmRecordHelper store before reading back from it, others only query or update
 * that store. Each request is paired with a callback that puts the page into the shared response
 * field and sets result, which the calling method reads as soon as start returns. applyResponse
 * saves each page at once and keeps the next cursor in nextCursor, while applyPage buffers records
 * in syncedRecords and returns the cursor for its caller. After the action, onLoad can reverse the
 * list, add day separators and a count header, and copy the list into the chart stats.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.request.alarm.RecordRequest;
import com.cynonex.weiju.net.request.alarm.SyncRequest;
import com.cynonex.weiju.net.response.alarm.RecordItem;
import com.cynonex.weiju.net.response.alarm.RecordPage;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.ui.security.alarm.AlarmSensorType;
import com.cynonex.weiju.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmRecordLoader extends BaseLoader {

    // 按传感器累加报警次数
    private List<AlarmSensorCount> accumulateSensorCount(List<AlarmSensorCount> sensorCounts,
            AlarmRecord record) {
        // Linear search by sensor id: a match adds one, no match appends an entry with count 1, so
        // each sensor appears once in first-seen order. Sensors 5, 2, 5 leave [5:2, 2:1]. The list
        // passed in is changed and also returned.
        boolean exists = false;

        for (AlarmSensorCount sensorCount : sensorCounts) {
            if (sensorCount.sensorId == record.getSensorId()) {
                sensorCount.count += 1;
                exists = true;
                break;
            }
        }
        if (!exists) {
            AlarmSensorCount sensorCount = new AlarmSensorCount();
            sensorCount.sensorId = record.getSensorId();
            sensorCount.count = 1;
            sensorCounts.add(sensorCount);
        }

        return sensorCounts;
    }

    public static class AlarmSensorCount {
        public int count;
        public int sensorId;

        /**
         * Gives a two-element array with the short name in single quotes, inserted as is; name X
         * with count 3 gives ['X',3].
         */
        public String toJson() {
            String type = AlarmSensorType.convertIDToShortName(sensorId);
            return "['" + type + "'," + count + "]";
        }
    }

    /**
     * Chart data for one period. unreadCount counts only unread records, while recordCount counts
     * every record in the period.
     */
    public static class AlarmChartData {
        /**
         * One slot per day counted from startTime, filled in order by buildStatistics.
         */
        public int[] dailyCounts;
        public List<AlarmSensorCount> sensorCounts;
        public List<AlarmRecord> records;
        public int unreadCount;
        public int recordCount;
        public long startTime;
        public long endTime;

        public AlarmChartData() {
            unreadCount = 0;
            recordCount = 0;
        }

        /**
         * Joins four parts with commas and no outer bracket: the daily counts array, the sensor
         * pair array, the sum of the daily counts, and a quoted one-element array holding the
         * formatted start date. dailyCounts {2,0,1} with pair ['X',3] gives [2,0,1],['X',3],3
         * followed by the date part. A null dailyCounts writes [] and a total of 0.
         */
        public String toJson() {
            StringBuffer json = new StringBuffer();
            json.append("[");
            int count = 0;

            boolean first = true;
            if (dailyCounts != null) {
                for (int c : dailyCounts) {
                    if (!first) {
                        json.append(",");
                    } else {
                        first = false;
                    }
                    json.append(c);
                    // The total written out is this sum, not unreadCount or recordCount.
                    count += c;
                }
            }
            json.append("]");

            json.append(",");
            json.append("[");

            if (sensorCounts != null && !sensorCounts.isEmpty()) {
                // The daily loop left first false, so it is reset here; otherwise the first sensor
                // pair would get a leading comma.
                first = true;
                for (AlarmSensorCount sensorCount : sensorCounts) {
                    if (!first) {
                        json.append(",");
                    } else {
                        first = false;
                    }
                    json.append(sensorCount.toJson());
                }
            }
            json.append("]");
            json.append(",");
            json.append(count);

            json.append(",");
            json.append("[\"").append(TimeUtils.formatDate(startTime)).append("\"]");

            return json.toString();
        }
    }

    // 按天统计的日报表统计表
    private void loadByDayOfMonth() {
        // All three time extras are required; a missing one sets an ERROR_EXTRAS result and
        // returns before any request or database read, so stats is not built.
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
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

        long beginTime = arguments.getLong("extra.time.start");
        long endTime = arguments.getLong("extra.time.end");
        int daysOfMonth = arguments.getInt("extra.time.day_of_month");

        // 从本地已有的最后一条记录之后开始请求
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        // Requesting from one past the time of the newest stored record in the range skips what is
        // already stored; with nothing stored there the request starts at beginTime. The local
        // read afterwards still covers the whole range.
        AlarmRecord maxRecord = helper.getLatest(beginTime, endTime);

        // 请求服务器数据
        int cursor = 0;
        long requestBeginTime = beginTime;
        if (maxRecord != null) {
            requestBeginTime = maxRecord.getTime() + 1;
        }

        // Pages are buffered here and saved in one batch after paging; newRecordCount starts at 0
        // and applyPage adds to it across all pages.
        syncedRecords = new ArrayList<AlarmRecord>();
        newRecordCount = 0;

        // loading is set before each request and cleared by the callback. The loop ends when
        // applyPage returns -1 (null response or next cursor of zero or less) or a request does
        // not succeed. If cursor 0 answers with next cursor 57 and cursor 57 answers with 0,
        // exactly two requests are made.
        do {
            this.loading = true;
            requestRange(cursor, requestBeginTime, endTime);
            if (result.isValid()) {
                // 数据加入本地数据库
                cursor = applyPage(response, true);
            } else {
                cursor = -1;
            }
        } while (cursor != -1);

        // Saved only when the last request succeeded, so a failure on a later page writes none of
        // the earlier pages; the local read and statistics still run.
        if (result.isValid()) {
            helper.saveAll(syncedRecords);
        }

        // 从数据库加载相应数据
        records = helper.getByTimeRange(beginTime, endTime);

        // 组合统计图数据
        buildStatistics(records, beginTime, daysOfMonth);
    }

    /**
     * Set by buildStatistics; onLoad treats a non-null value as the signal to reverse records and
     * copy the final list into stats.records.
     */
    public AlarmChartData stats;
    /**
     * Holds extra.tag when onLoad finds it; otherwise keeps its earlier value.
     */
    public Object tag;

    /**
     * Walks the records once with a shared index, so they must be in ascending time order: each
     * day window from beginTime to beginTime plus 86400 takes records while they fall inside and
     * stops at the first that does not. With startTime 0, records at 10, 90000 and 90100 give
     * dailyCounts {1, 2, 0, ...}. A record before startTime stops the walk there, leaving it and
     * all later records out of the daily, unread and sensor counts.
     */
    private AlarmChartData buildStatistics(List<AlarmRecord> records, long startTime,
            int daysOfMonth) {
        int count = records.size();
        int daysInMonth = daysOfMonth;
        int[] dailyCounts = new int[daysInMonth];
        ArrayList<AlarmSensorCount> sensorCounts = new ArrayList<AlarmRecordLoader.AlarmSensorCount>();
        long beginTime = startTime;
        long endTime;
        int unreadCount = 0;
        boolean end = false;

        // 单个计数
        int index = 0;
        for (int i = 0; i < daysInMonth; i++) {
            end = false;
            int recordCount = 0;
            // A window spans one day only if record times and startTime are in seconds.
            endTime = beginTime + 86400L;
            do {
                if (index < count) {
                    AlarmRecord record = records.get(index);
                    if (record.getTime() >= beginTime && record.getTime() < endTime) {
                        // Unread and sensor tallies cover only records that fell into a day
                        // window, while stats.recordCount is records.size(), so they can differ.
                        if (!record.isRead()) {
                            unreadCount += 1;
                        }
                        accumulateSensorCount(sensorCounts, records.get(index));
                        index += 1;
                        recordCount += 1;
                    } else {
                        end = true;
                    }
                } else {
                    end = true;
                }
            } while (!end);

            dailyCounts[i] = recordCount;
            beginTime += 86400L;
        }

        // 时间段计数
        stats = new AlarmChartData();
        stats.dailyCounts = dailyCounts;
        stats.sensorCounts = sensorCounts;
        stats.unreadCount = unreadCount;
        stats.recordCount = records.size();
        stats.startTime = startTime;
        // For 30 days this adds 2,592,000 to startTime; the product is computed in int, which
        // holds up to about 24,855 days.
        stats.endTime = daysInMonth * 24 * 60 * 60 + startTime;

        return stats;
    }

    // 先直接请求服务器数据，服务器放回值保存到数据库中，本地数据库再读取数据返回
    RecordPage response = null;
    /**
     * Next cursor for loadPaged; applyResponse sets it to the server's positive next cursor or to
     * -1 to stop.
     */
    private int nextCursor = 0;
    public List<AlarmRecord> records;
    /**
     * Local total for the requested time range, set by syncWithServer; separate from
     * stats.recordCount.
     */
    public long recordCount;
    /**
     * Records newly stored or filled in from a placeholder. applyResponse resets it on each page,
     * applyPage keeps adding, and syncWithServer overwrites it with a local count.
     */
    public long newRecordCount;
    /**
     * Buffer applyPage appends to; it must be created first, as loadByDayOfMonth and
     * syncWithServer do.
     */
    private List<AlarmRecord> syncedRecords;
    /**
     * Day reference for insertGroupSeparators; loadByTimeOrId can seed it from extra.time, so a
     * first record on that same day gets no separator.
     */
    long lastTime = 0;

    public AlarmRecordLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    // 逐页请求服务器数据，直到没有下一页或到达本地已有的最大记录
    private void loadPaged() {
        // Paging restarts at cursor 0 on each call. The loop stops when a request does not
        // succeed, when nextCursor becomes -1, or once nextCursor is no longer above the id of the
        // record getLatest returned before paging; with an empty store it runs until the server
        // has no next page.
        nextCursor = 0;
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        AlarmRecord maxRecord = helper.getLatest();
        do {
            loadNextBatch();
            if (result.isValid()) {
                applyResponse(response);
                // Cleared so the next pass sees only the page its own callback stores.
                response = null;
            } else {
                break;
            }
        } while (nextCursor != -1
                && (maxRecord == null || nextCursor > maxRecord.getId()));

        // Returns the whole local store, not just the pages fetched here.
        this.records = helper.getAll();
    }

    private void loadNextBatch() {
        // Same two-argument form loadByIdRange uses without begin and end times.
        RecordRequest request = new RecordRequest(nextCursor, -1L);
        request.setCallback(new LoadRecordsCallback(this, request));
        start(request);
    }

    // 通过cursor请求服务器数据，再从begin id起读取本地记录
    private void loadByCursor() {
        if (arguments == null) {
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

        RecordRequest request = new RecordRequest(cursor, -1L);
        request.setCallback(new LoadCursorCallback(this, request));
        start(request);
        // The page and any next-cursor placeholder are saved before the local read below, so the
        // read includes them. A failed request leaves records unchanged.
        if (result.isValid()) {
            applyResponse(response);

            // 读取报警记录
            AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
            // Integer.MAX_VALUE leaves no upper id bound. A begin id of 0 passes true as the third
            // argument; any other value passes false.
            if (beginId == 0) {
                records = helper.getByIdRange(beginId, Integer.MAX_VALUE, true);
            } else {
                records = helper.getByIdRange(beginId, Integer.MAX_VALUE, false);
            }
        }
    }

    private void requestSync() {

        SyncRequest request = new SyncRequest();
        request.setCallback(new SyncRecordsCallback(this, request));
        start(request);
    }

    private void requestRange(int cursor, long beginTime, long endTime) {
        // Neither sets loading nor checks the result; loadByDayOfMonth does both around each call.
        RecordRequest request = new RecordRequest(cursor, beginTime, endTime);
        request.setCallback(new LoadRangeCallback(this, request));
        start(request);
    }

    private void loadByIdRange() {
        if (arguments == null) {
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

        // 不设置begin，end
        RecordRequest request = new RecordRequest(cursor, -1L);
        request.setCallback(new LoadIdRangeCallback(this, request));
        start(request);
        if (result.isValid()) {
            applyResponse(response);

            // 读取报警记录
            AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
            // With endId 0 the list is split at the cursor: ids above it first, then ids from 0 up
            // to it, with false as the third argument for the first query and true for the second.
            // For cursor 100 this reads 101 to Integer.MAX_VALUE, then 0 to 100.
            if (endId == 0) {
                records = helper.getByIdRange(cursor + 1, Integer.MAX_VALUE, false);
                List<AlarmRecord> backRecords = helper.getByIdRange(0L, cursor, true);
                records.addAll(backRecords);
            } else {
                records = helper.getByIdRange(beginId, endId, false);
            }
        }
    }

    private void loadAll() {
        records = AlarmRecordHelper.getInstance(context).getAll();
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void loadLatest() {
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        AlarmRecord record = helper.getLatest();
        if (record != null) {
            records = new ArrayList<AlarmRecord>();
            records.add(record);
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            // An empty store leaves records as they were and reports DB_NO_DATA.
            result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
        }
    }

    // 判断是否有未同步的记录
    private void hasUnsynced() {
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        // The answer is carried only by the result code, SUCCESS when hasPending is true and
        // FAILED otherwise; records is not touched.
        boolean exists = helper.hasPending();
        if (exists) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
    }

    // 加载指定时间段的报警记录
    private void loadByTimeOrId() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        // A time range wins: with both time extras present the id extras are ignored, and only
        // without both are begin and end ids required.
        if (arguments.containsKey("extra.time.start") &&
                arguments.containsKey("extra.time.end")) {
            long beginTime = arguments.getLong("extra.time.start");
            long endTime = arguments.getLong("extra.time.end");
            records = AlarmRecordHelper.getInstance(context).getByTimeRange(beginTime, endTime);
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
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
            // A missing extra.time leaves lastTime at 0.
            lastTime = arguments.getLong("extra.time", 0L);
            records = AlarmRecordHelper.getInstance(context).getByIdRange(beginId, endId, true);
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        }
    }

    // 可选先与服务器同步，然后统计时间段内的记录数
    private void syncWithServer() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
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

        boolean syncServer = arguments.getBoolean("extra.sync_server");
        long beginTime = arguments.getLong("extra.time.start");
        long endTime = arguments.getLong("extra.time.end");
        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
        AlarmRecord record;
        int i;

        if (syncServer) {
            syncedRecords = new ArrayList<AlarmRecord>();
            requestSync();
            if (result.isValid()) {
                // With deleted false, existing records keep state 9. The returned cursor is
                // ignored, so only this one sync response is merged.
                applyPage(response, false);
                // 本地不存在的记录标记后插入
                int count = syncedRecords.size();
                for (i = 0; i < count; i++) {
                    record = syncedRecords.get(i);
                    // Only records absent from the store are inserted, with state 9; existing
                    // records that applyPage changed in memory are not saved here.
                    if (helper.findById(record.getId()) == null) {
                        record.setState(9);
                        helper.insert(record);
                    }
                }
            }
        }
        // 检查已同步和未同步的数据
        newRecordCount = helper.getCount(beginTime, endTime);
        this.recordCount = helper.getTotal(beginTime, endTime);

        // Reports code 1 whenever the arguments are present, even if the sync request failed. The
        // counts come from the local store, and they replace the newRecordCount that applyPage built
        // up.
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    private void markSelected() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        if (!arguments.containsKey("extra.ids")) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no ids");
            return;
        }

        long[] ids = arguments.getLongArray("extra.ids");

        AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);

        List<Long> idList = new ArrayList<Long>();
        List<AlarmRecord> markList = new ArrayList<AlarmRecord>();
        // A batch is flushed whenever the index is a multiple of 500, so the first flush holds one
        // id and later ones 500. For 1200 ids the loop flushes 1, 500 and 500, and the last 199 go
        // through the step after the loop.
        for (int i = 0; i < ids.length; i++) {
            idList.add(ids[i]);
            if ((i % 500) == 0) {
                markList.addAll(helper.getByIds(idList));
                for (AlarmRecord record : markList) {
                    record.setRead(true);
                }
                helper.saveAll(markList);
                idList.clear();
                markList.clear();
            }
        }
        // With zero ids, or when the last index was a flush point, an empty list reaches
        // getByIds.
        markList.addAll(helper.getByIds(idList));
        for (AlarmRecord record : markList) {
            record.setRead(true);
        }
        helper.saveAll(markList);

        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
    }

    /**
     * Saves one page to the local store and sets nextCursor, which is -1 for a null response or
     * when there is no next page. newRecordCount is reset on each call, so after paging it reflects
     * only the last page. New records from this path are stored as read.
     */
    private void applyResponse(RecordPage response) {
        if (response == null) {
            nextCursor = -1;
        } else {
            int count = response.getCount();
            newRecordCount = 0;

            AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
            if (count > 0) {
                List<RecordItem> resultList = response.getItems();
                List<AlarmRecord> records = new ArrayList<AlarmRecord>();
                for (RecordItem resultItem : resultList) {
                    // Existing records are overwritten from the server item and marked read; state
                    // 9 returns to 1, and a record for which isPlaceholder is true also returns to
                    // 1 and counts as new.
                    AlarmRecord record = helper.findById(resultItem.getId());
                    if (record == null) {
                        record = new AlarmRecord();
                        record.setId(resultItem.getId());
                        record.setDeviceId(resultItem.getDeviceId());
                        record.setDeviceName(resultItem.getDeviceName());
                        record.setZoneId(resultItem.getZoneId());
                        record.setZoneName(resultItem.getZoneName());
                        record.setSensorId(resultItem.getSensorId());
                        record.setSensorName(resultItem.getSensorName());
                        record.setTime(resultItem.getTime());
                        record.setRead(true);
                        record.setState(1);
                        newRecordCount += 1;
                    } else {
                        record.setDeviceId(resultItem.getDeviceId());
                        record.setDeviceName(resultItem.getDeviceName());
                        record.setZoneId(resultItem.getZoneId());
                        record.setZoneName(resultItem.getZoneName());
                        record.setSensorId(resultItem.getSensorId());
                        record.setSensorName(resultItem.getSensorName());
                        record.setTime(resultItem.getTime());
                        record.setRead(true);
                        if (record.getState() == 9) {
                            record.setState(1);
                        }
                        if (record.isPlaceholder()) {
                            record.setState(1);
                            newRecordCount += 1;
                        }
                    }
                    records.add(record);
                }
                // One save per page, after every item is built.
                helper.saveAll(records);
            }

            // 为下一页的cursor插入占位记录
            if (response.getNextCursor() > 0) {
                // Inserted only when no record has that id yet, with device id -1, time 0 and
                // state 3; when a later page returns that id, the existing-record branch above
                // fills it in.
                AlarmRecord record = helper.findById(response.getNextCursor());
                if (record == null) {
                    record = new AlarmRecord();
                    record.setId(response.getNextCursor());
                    record.setDeviceId(-1);
                    record.setDeviceName("");
                    record.setZoneId(0);
                    record.setZoneName("");
                    record.setSensorId(0);
                    record.setSensorName("");
                    record.setTime(0L);
                    record.setRead(true);
                    record.setState(3);
                    helper.insert(record);
                }
            }

            if (response.getNextCursor() <= 0) {
                nextCursor = -1;
            } else {
                nextCursor = response.getNextCursor();
            }
        }
    }

    /**
     * Merges one page into syncedRecords without saving and returns the next cursor, or -1 for a
     * null response or a next cursor of zero or less. Unlike applyResponse, new records are stored
     * unread, no next-cursor placeholder is inserted, and state 9 returns to 1 only when deleted
     * is true.
     */
    private int applyPage(RecordPage response, boolean deleted) {
        int cursor;
        if (response == null) {
            cursor = -1;
        } else {
            int count = response.getCount();

            AlarmRecordHelper helper = AlarmRecordHelper.getInstance(context);
            if (count > 0) {
                List<RecordItem> resultList = response.getItems();
                for (RecordItem resultItem : resultList) {
                    AlarmRecord record = helper.findById(resultItem.getId());
                    if (record == null) {
                        record = new AlarmRecord();
                        record.setId(resultItem.getId());
                        record.setDeviceId(resultItem.getDeviceId());
                        record.setDeviceName(resultItem.getDeviceName());
                        record.setZoneId(resultItem.getZoneId());
                        record.setZoneName(resultItem.getZoneName());
                        record.setSensorId(resultItem.getSensorId());
                        record.setSensorName(resultItem.getSensorName());
                        record.setTime(resultItem.getTime());
                        record.setRead(false);
                        record.setState(1);
                        // newRecordCount is not reset here, so it accumulates across pages.
                        newRecordCount += 1;
                    } else {
                        record.setDeviceId(resultItem.getDeviceId());
                        record.setDeviceName(resultItem.getDeviceName());
                        record.setZoneId(resultItem.getZoneId());
                        record.setZoneName(resultItem.getZoneName());
                        record.setSensorId(resultItem.getSensorId());
                        record.setSensorName(resultItem.getSensorName());
                        record.setTime(resultItem.getTime());
                        record.setRead(true);
                        if (deleted) {
                            if (record.getState() == 9) {
                                record.setState(1);
                            }
                        }
                        if (record.isPlaceholder()) {
                            record.setState(1);
                            newRecordCount += 1;
                        }
                    }
                    syncedRecords.add(record);
                }
            }

            if (response.getNextCursor() <= 0) {
                cursor = -1;
            } else {
                cursor = response.getNextCursor();
            }
        }

        return cursor;
    }

    /**
     * Each record on a different day from lastTime gets a state-7 copy placed before it, and
     * lastTime moves to its time; records for which isPlaceholder is true never open a group.
     * Records a and b on one day and c on the next give [copy of a, a, b, copy of c, c]. lastTime
     * carries over between calls on the same loader.
     */
    private void insertGroupSeparators() {
        if (records == null || records.isEmpty()) {
            return;
        }

        long time;

        List<AlarmRecord> newRecords = new ArrayList<AlarmRecord>();
        AlarmRecord separator;
        for (AlarmRecord record : records) {
            time = record.getTime();
            if (!TimeUtils.isSameDay(lastTime, time)) {
                if (!record.isPlaceholder()) {
                    lastTime = time;
                    separator = new AlarmRecord(record);
                    separator.setState(7);
                    newRecords.add(separator);
                }
            }
            newRecords.add(record);
        }

        records = newRecords;
    }

    /**
     * Prepends a blank record with state 8; it runs after grouping in onLoad, so the header lands
     * before the first separator.
     */
    private void insertCountHeader() {
        if (records != null) {
            AlarmRecord record = new AlarmRecord();
            record.setState(8);
            records.add(0, record);
        }
    }

    @Override
    public void onLoad(int action) {
        // Read before dispatch, so tag is set whatever the action's result.
        if (arguments != null && arguments.containsKey("extra.tag")) {
            tag = arguments.get("extra.tag");
        }
        switch (action) {
            case 1:
                loadByCursor();
                break;
            case 22:
                loadAll();
                break;
            case 2:
                loadByIdRange();
                break;
            case 25:
                loadPaged();
                break;
            case 24:
                loadLatest();
                break;
            case 3:
                loadByTimeOrId();
                break;
            case 4:
                hasUnsynced();
                break;
            case 19:
                syncWithServer();
                break;
            case 274:
                markSelected();
                break;
            case 23:
                loadByDayOfMonth();
                break;
            default:
                break;
        }
        // Only a loader whose stats was built reverses; this happens before grouping and the
        // header, so both see the reversed order.
        if (stats != null && records != null && records.size() > 0) {
            Collections.reverse(records);
        }

        boolean needMark = arguments == null ? false : arguments.getBoolean("extra.group",
                false);
        if (needMark) {
            insertGroupSeparators();
        }
        boolean needCount = arguments == null ? false : arguments.getBoolean("extra.count",
                false);
        if (needCount) {
            insertCountHeader();
        }
        // Copies the final list, separators and header included; records must be non-null here, as
        // addAll rejects null.
        if (stats != null) {
            stats.records = new ArrayList<AlarmRecord>();
            stats.records.addAll(records);
        }
    }
}
