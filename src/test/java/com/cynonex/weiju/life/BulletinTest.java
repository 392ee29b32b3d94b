/*
 * Tests the community bulletin screens against a StubServer, with the account signed in and the
 * main screen flagged as started before each test. The helpers list, rows, unreadDot and click
 * count rows from the first adapter item after the list's header views. They add
 * getHeaderViewsCount back whenever they touch the ListView itself. Each action is checked on
 * screen and also in either the local database through BulletinHelper or the server's store.
 */
package com.cynonex.weiju.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.Bulletin;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinActivity;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The community bulletins: the list from the server into the database with its unread marks,
 * older pages, marking read, a bulletin's details (vote, link, attachment) and its likes.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    /**
     * Used to seed bulletins, read their likedBy arrays, and make the like request fail.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Signs in directly rather than through the login screen, so each test can open
        // BulletinActivity on its own.
        AppRunner.signIn("13800000001", "123456");
        // The screens open from the main screen, which lets them run (LifeCycleActivity).
        WeijuApplication.setMainStarted(true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** From the life tab: the list, then a bulletin with its vote and link, liked and unliked. */
    @Test
    public void listOpenLikeAndLink() {
        Activity main = AppRunner.start(MainActivity.class);
        // Opens the first service of the life tab, which must be BulletinActivity.
        Activity activity = LifeTabTest.openService(main, 0, BulletinActivity.class);

        ListView list = list(activity);
        // Six rows are expected: three seeded bulletins, each under its own date row, which puts
        // the bulletins at rows 1, 3 and 5.
        assertTrue(AppRunner.waitUntil(() -> rows(list).size() == 6, 5000));
        // Newest first, a date row before each day, every new bulletin marked unread.
        List<String> rows = rows(list);
        assertTrue(rows.get(1), rows.get(1).startsWith("Spring garden party"));
        assertTrue(rows.get(3).startsWith("Vote: a new playground"));
        assertTrue(rows.get(5).startsWith("Water cut on Saturday"));
        assertEquals(View.VISIBLE, unreadDot(list, 3));
        // All three bulletins have already been written to the database by the time the list shows
        // them.
        assertEquals(3, BulletinHelper.getInstance(activity).getAll().size());

        // Opening the bulletin at row 3 marks it read. The stored record then has state 2 and is
        // flagged.
        click(list, 3);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(activity)
                .contains("Vote: Build a playground beside Building 2? (choose up to 1)"), 5000));
        List<String> texts = AppRunner.texts(activity);
        assertTrue(texts.contains("The owners' committee proposes a playground beside Building 2."));
        assertTrue(texts.contains("Like (0)"));
        // Bulletin 2 is the one at row 3.
        Bulletin stored = BulletinHelper.getInstance(activity).findById(2L);
        assertEquals(2, stored.getState().intValue());
        assertTrue(stored.getFlagged());

        // The view tagged 259 toggles the like. The label changes at once, and the server's
        // likedBy array follows later.
        AppRunner.withTag(activity, 259).performClick();
        assertTrue(AppRunner.texts(activity).contains("Liked (1)"));
        assertTrue(AppRunner.waitUntil(() -> likedBy(2).size() == 1, 5000));
        assertEquals("a13800000001", likedBy(2).get(0).getAsString());
        // Waits for the activity's loader with id 259 to be gone before the second click, so the
        // unlike is not sent while the like is still loading.
        assertTrue(AppRunner.waitUntil(() -> activity.getLoaderManager().getLoader(259) == null, 5000));
        AppRunner.withTag(activity, 259).performClick();
        assertTrue(AppRunner.texts(activity).contains("Like (0)"));
        assertTrue(AppRunner.waitUntil(() -> likedBy(2).size() == 0, 5000));

        AppRunner.withTag(activity, 279).performClick();
        // Robolectric only records the intent, so the browser activity is started by hand from it.
        Intent browser = AppRunner.nextStarted();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The link opens in the browser under the bulletin's title.
        Activity page = AppRunner.start(browser);
        assertEquals("Vote: a new playground", AppRunner.texts(page).get(0));
        assertEquals("http://www.server.example:8888/files/news.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** More than a page: the row where the next page starts loads it. */
    @Test
    public void olderPage() {
        // Times are in seconds. The 20 new bulletins are one minute apart, going back from now,
        // and are newer than the seeded three.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 20; i++) {
            JsonObject bulletin = new JsonObject();
            bulletin.addProperty("communityId", "C01");
            bulletin.addProperty("time", now - 60 * i);
            bulletin.addProperty("title", "Notice " + i);
            bulletin.addProperty("content", "Text " + i);
            server.getStore().addRecord("bulletins", bulletin);
        }
        Activity activity = openList();
        ListView list = list(activity);
        assertTrue(AppRunner.waitUntil(() -> rows(list).contains("Load earlier bulletins"), 5000));
        // Rows are joined with "|" so a substring search covers every row at once. The oldest
        // seeded bulletin must not be on the first page yet.
        assertFalse(String.join("|", rows(list)).contains("Water cut"));

        click(list, rows(list).indexOf("Load earlier bulletins"));
        assertTrue(AppRunner.waitUntil(() -> String.join("|", rows(list)).contains("Water cut"), 5000));
        assertFalse(rows(list).contains("Load earlier bulletins"));
        // The 20 added bulletins plus the 3 seeded give 23 stored once the earlier page has
        // loaded.
        assertEquals(23, BulletinHelper.getInstance(activity).getAll().size());
    }

    /** The read button asks, then marks every bulletin read. */
    @Test
    public void markAllRead() {
        Activity activity = openList();
        ListView list = list(activity);
        assertTrue(AppRunner.waitUntil(() -> rows(list).size() == 6, 5000));
        // The view tagged 276 opens a dialog, and its view tagged 265 confirms marking everything
        // read.
        AppRunner.withTag(activity, 276).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(265).performClick();
        assertTrue(AppRunner.waitUntil(() -> unreadDot(list, 1) != View.VISIBLE, 5000));
        // Every stored bulletin, not only the visible ones, ends with state 2.
        for (Bulletin bulletin : BulletinHelper.getInstance(activity).getAll()) {
            assertEquals(2, bulletin.getState().intValue());
        }
    }

    /** A like the server does not take is taken back. */
    @Test
    public void likeRefused() {
        // Like requests now fail with a 500.
        server.handle("BulletinGroupRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });
        Activity activity = openList();
        ListView list = list(activity);
        assertTrue(AppRunner.waitUntil(() -> rows(list).size() == 6, 5000));
        // Row 5 is the oldest bulletin, with one existing like and no like from this account.
        click(list, 5);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(activity).contains("Like (1)"), 5000));
        AppRunner.withTag(activity, 259).performClick();
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // After the refusal, the count falls back to 1, and the stored bulletin stays not liked.
        assertTrue(AppRunner.texts(activity).contains("Like (1)"));
        assertFalse(BulletinHelper.getInstance(activity).findById(1L).getLiked());
    }

    private static Activity openList() {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BulletinActivity.class));
    }

    private JsonArray likedBy(long id) {
        JsonObject bulletin = server.getStore().find("bulletins", id);
        // A bulletin with no likedBy field counts as an empty array, so a size of 0 covers
        // bulletins that were never liked.
        return bulletin.has("likedBy") ? bulletin.getAsJsonArray("likedBy") : new JsonArray();
    }

    private static ListView list(Activity activity) {
        // The pull-to-refresh widget wraps the ListView, and getRefreshableView returns the inner
        // list the adapter belongs to.
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The texts of each row of the bulletins (headers of the list left out), joined. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        int headers = list.getHeaderViewsCount();
        // Skips headers at the start and footers at the end. For example, with 1 header, 8 adapter
        // items and 1 footer, i runs from 1 to 6.
        for (int i = headers; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView builds a fresh row, so the text comes from the
            // adapter and not from whatever is on screen.
            rows.add(String.join(" ", AppRunner.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static int unreadDot(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list).findViewById(R.id.unreadView).getVisibility();
    }

    private static void click(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // Passes the same value as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
