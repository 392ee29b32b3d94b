/*
 * Saves six alarm records through the app's helper before each test, then checks its id and time
 * range queries, the unread and total counts and the latest-record lookups by the ids they return.
 */
package com.cynonex.weiju.db;

import android.app.Application;
import static org.junit.Assert.assertEquals;


import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The record queries the loaders page with, over records stored in the app's database, and the
 * typed defaults of settings that are read before anything writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    private Application context;
    private AlarmRecordHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = AlarmRecordHelper.getInstance(context);
        List<AlarmRecord> records = new ArrayList<AlarmRecord>();
        // ids 1..5 at times 100..500, alarm 2 read; id 6 is the placeholder of the next page
        for (int id = 1; id <= 6; id++) {
            AlarmRecord record = new AlarmRecord();
            record.setId(id);
            // Record 6 gets time 0 and state 3, so it lies outside every time range below, and the
            // latest the helper returns is 5, not 6.
            record.setTime(id < 6 ? id * 100 : 0);
            record.setRead(id == 2);
            record.setState(id < 6 ? 1 : 3);
            records.add(record);
        }
        helper.saveAll(records);
    }

    private static String ids(List<AlarmRecord> records) {
        StringBuilder text = new StringBuilder();
        for (AlarmRecord record : records) {
            text.append(record.getId()).append(' ');
        }
        // Joins the ids with single spaces and trims the trailing one, e.g. "4 3 2".
        return text.toString().trim();
    }

    @Test
    public void idRangeIncludesBothEndsAndPutsNewestFirstWhenAsked() {
        // Both ends, 2 and 4, are included; true gives descending id order.
        assertEquals("4 3 2", ids(helper.getByIdRange(2, 4, true)));
        assertEquals("2 3 4", ids(helper.getByIdRange(2, 4, false)));
    }

    @Test
    public void timeRangeEndsBeforeItsEndAndCountsUnreadAmongAll() {
        // Times 200 to 500 give records 2, 3 and 4 but not 5 at time 500, so the end is exclusive.
        assertEquals("2 3 4", ids(helper.getByTimeRange(200, 500)));
        assertEquals(3, helper.getTotal(200, 500));
        // Three records in range, two of them unread, since record 2 is the only one marked read.
        assertEquals(2, helper.getCount(200, 500));
        assertEquals(5, helper.getLatest().getId());
        // The bound 0 to 500 leaves out record 5 at time 500, so 4 is the latest.
        assertEquals(4, helper.getLatest(0, 500).getId());
    }
}
