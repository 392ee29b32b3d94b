/*
 * Opens each of the three record screens from the security tab and checks the screen texts, the
 * javascript handed to the chart WebView, and what row and button taps lead to. Setup moves the
 * stub server's seeded records into the current month before signing in, so the labels month
 * builds match whatever the date. openRecords waits for the tab, reports the chart page as loaded,
 * and waits until the expected javascript call has been made and the list is filled. Rows are read
 * through the adapter, not the views on screen, so texts and tapRow also reach rows outside the
 * visible area.
 */
package com.cynonex.weiju.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.db.base.CallRecord;
import com.cynonex.weiju.db.data.AlarmRecordHelper;
import com.cynonex.weiju.db.data.CallRecordHelper;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.image.ImageArrivedActivity;
import com.cynonex.weiju.ui.image.ImageCallActivity;
import com.cynonex.weiju.ui.security.RecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/**
 * The record screens the security tab opens: calls, alarms and visitors of a month with the month
 * chart, month by month, calls marked read, alarms marked handled, and the photos of a call or a
 * visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityRecordsTest {

    private Application app;

    @Before
    public void setUp() {
        // The seed is moved before sign-in and before any screen asks the server for records.
        SecurityTabTest.keepSeedInThisMonth(StubServer.start());
        app = RuntimeEnvironment.getApplication();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the records screen of a panel of the tab (its tag) and lets its chart page load. */
    private static Activity openRecords(int tag, String javascript) {
        Activity main = AppRunner.start(MainActivity.class);
        // Waiting for the alarm panel to read 3/3 means the tab has synced before one of its
        // panels is tapped.
        assertTrue(AppRunner.waitUntil(() -> SecurityTabTest.panel(main, R.id.alarmContainer)
                .equals("3/3"), 8000));
        AppRunner.withTag(main, tag).performClick();
        Activity records = AppRunner.follow(RecordActivity.class, 3000);
        WebView web = (WebView) records.findViewById(R.id.webview);
        // a WebView loads no page here: tell the screen the chart page has loaded, as one would
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The wait also requires more than 12 texts, counting list rows, so the list has been
        // filled as well.
        assertTrue(AppRunner.waitUntil(() -> chart(records).startsWith("javascript:" + javascript)
                && texts(records).size() > 12, 5000));
        return records;
    }

    /** What the screen last handed to its chart page. */
    private static String chart(Activity records) {
        WebView web = (WebView) records.findViewById(R.id.webview);
        // String.valueOf turns a null last URL into "null", so the startsWith and endsWith checks
        // fail instead of throwing.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    private static String month(int monthsBack, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before going back, so subtracting months from a 31st never lands on a day
        // clamped into a shorter month. monthsBack 1 always gives the first of the previous month,
        // in the given pattern.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /** The texts of the screen with those of every row of its list, as one sees them scrolling. */
    private static List<String> texts(Activity records) {
        List<String> texts = AppRunner.texts(records);
        ListView list = (ListView) records.findViewById(R.id.dataLoaderListView);
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so off-screen
            // rows count too; texts may repeat.
            texts.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Taps the list row holding the record that passes the test (not its day's title row). */
    private static void tapRow(Activity records, Predicate<Object> record) {
        ListView list = (ListView) records.findViewById(R.id.dataLoaderListView);
        // Scans from the last row upward and stops at the first match, so the last matching row in
        // list order is tapped. Null items are skipped.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && record.test(item)) {
                // The click passes no view, only the position and id i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    private static void tap(Activity activity, int tag) {
        AppRunner.withTag(activity, tag).performClick();
    }

    @Test
    public void callsOfTheMonthWithChartMonthsReadAndSnapshot() {
        Activity records = openRecords(595, "visitedPlotFilled(");
        assertTrue(texts(records).containsAll(List.of("Calls", month(0, "yyyy.M"),
                "3 unread calls", "Building 1 entrance", "Sunny Garden gate", "Missed")));
        // The chart call ends with 3 and a one-element list holding the current month's first day,
        // as month(0, "yyyy-MM-dd") formats it.
        assertTrue(chart(records).endsWith(",3,[\"" + month(0, "yyyy-MM-dd") + "\"])"));
        // CallRecordHelper still holds no rows even though the list shows three calls.
        assertEquals(0, CallRecordHelper.getInstance(app).getCount());

        tap(records, 276);
        assertTrue(texts(records).contains("All records read"));

        tap(records, 279);
        // One month back, the chart call ends with 0 and the previous month's first day, and the
        // list shows its empty text.
        assertTrue(AppRunner.waitUntil(() -> chart(records).endsWith(
                ",0,[\"" + month(1, "yyyy-MM-dd") + "\"])"), 5000));
        AppRunner.settle(300);
        assertTrue(texts(records).containsAll(List.of(month(1, "yyyy.M"),
                "No calls this month")));

        tap(records, 280);
        // The next tap brings back the current month's calls.
        assertTrue(AppRunner.waitUntil(() -> texts(records).contains("Sunny Garden gate"),
                5000));
        tapRow(records, item -> ((CallRecord) item).getStatus() != 7
                && ((CallRecord) item).getId() == 2);
        // The photo screen shows 2/3, placing call 2 second of three, with its door name.
        Activity snapshot = AppRunner.follow(ImageCallActivity.class, 3000);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(snapshot).containsAll(
                List.of("2/3", "Sunny Garden gate")), 5000));
    }

    @Test
    public void alarmsOfTheMonthWithSensorsAndZonesMarkedHandled() {
        Activity records = openRecords(596, "combinationPlotFilled(");
        // Sensor counts come as name and count pairs, followed by the total 3.
        assertTrue(chart(records).contains("[['Gas',1],['Motion',1],['Door',1]],3,"));
        assertTrue(texts(records).containsAll(List.of("Alarms",
                "Gas detector alarm", "Zone 2", "Motion detector alarm", "Door contact alarm")));

        tapRow(records, item -> item instanceof AlarmRecord && ((AlarmRecord) item).getId() == 1
                && ((AlarmRecord) item).getState() != 7);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.texts(confirm).contains("Mark this alarm as handled?"));
        confirm.findViewWithTag(265).performClick();
        assertTrue(AppRunner.waitUntil(() -> "The alarm is marked as handled.".equals(
                ShadowToast.getTextOfLatestToast()), 5000));
        // After the confirmation, the local alarm 1 has status 2.
        assertEquals(2, (int) AlarmRecordHelper.getInstance(app).findById(1).getStatus());

        tapRow(records, item -> item instanceof AlarmRecord && ((AlarmRecord) item).getId() == 1
                && ((AlarmRecord) item).getState() != 7);
        // A second tap on the handled alarm answers with a toast.
        assertEquals("This alarm is already handled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorsOfTheMonthWithChartAndPhotos() {
        Activity records = openRecords(594, "visitedPlotFilled(");
        // Any digits are accepted for the day counts, since their spread over the month depends on
        // when the seed was moved. Only the total 3 and the month's first day are fixed.
        assertTrue(chart(records).matches("javascript:visitedPlotFilled\\(\\[[0-9,]+\\],3,\\[\""
                + month(0, "yyyy-MM-dd") + "\"\\]\\)"));
        assertTrue(texts(records).containsAll(List.of("Visitors", "3 new visitors",
                "Visitor for Room 101", "Sunny Garden gate")));

        tapRow(records, item -> ((ArrivedRecord) item).getId() == 2
                && ((ArrivedRecord) item).getSyncState() != 7);
        Activity photos = AppRunner.follow(ImageArrivedActivity.class, 3000);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(photos).containsAll(
                List.of("2/3", "Visitor for Room 101")), 5000));
        photos.onBackPressed();
        // Backing out of the photos gives the records screen RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
    }
}
