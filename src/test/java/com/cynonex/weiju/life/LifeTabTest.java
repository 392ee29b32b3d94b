package com.cynonex.weiju.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.homepage.life.LifeListAdapter;
import com.cynonex.weiju.ui.life.bill.BillActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinActivity;
import com.cynonex.weiju.ui.life.repair.RepairListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The life tab of the main screen: the services menu from the server, its cache or the defaults,
 * and what each service opens (its screen, or its link in the browser).
 */
@RunWith(RobolectricTestRunner.class)
public class LifeTabTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The menu the server gives after login; each service opens its screen or its link. */
    @Test
    public void serverMenuOpensEachService() {
        AppRunner.signIn("13800000001", "123456");
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 17).performClick();
        GridView grid = lifeGrid(main);
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 5, 5000));
        assertEquals(Arrays.asList("Bulletins", "Yellow pages", "Property bills", "Repairs",
                "Home cleaning"), names(grid));

        assertOpens(grid, 0, BulletinActivity.class, "Bulletins");
        // The yellow pages have no screen and no link.
        click(grid, 1);
        assertNull(AppRunner.nextStarted());
        assertOpens(grid, 2, BillActivity.class, "Property bills");
        assertOpens(grid, 3, RepairListActivity.class, "Repairs");
        Intent link = assertOpens(grid, 4, CommonBrowserActivity.class, "Home cleaning");
        assertEquals("http://www.server.example:8888/files/cleaning.html",
                link.getBundleExtra("com.cynonex.weiju.bundle").getString("com.cynonex.weiju.browser.url"));

        // The browser shows the service's name and loads its link.
        Activity browser = AppRunner.start(link);
        assertTrue(AppRunner.texts(browser).contains("Home cleaning"));
        WebView web = (WebView) browser.findViewById(R.id.webview);
        assertEquals("http://www.server.example:8888/files/cleaning.html",
                shadowOf(web).getLastLoadedUrl());
    }

    /** Before login the cached menu shows; a service that needs an apartment asks for one. */
    @Test
    public void cachedMenuWithoutApartment() {
        AccountSettings.put(RuntimeEnvironment.getApplication(), "key.life.list",
                "{\"status\":1,\"count\":2,\"entries\":[{\"id\":4,\"name\":\"\"},"
                        + "{\"id\":11,\"name\":\"Gym\"}]}");
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 17).performClick();
        GridView grid = lifeGrid(main);
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 1, 5000));
        // An empty name falls back to the service's own; unknown ids are dropped.
        assertEquals(Arrays.asList("Property bills"), names(grid));

        click(grid, 0);
        assertNull(AppRunner.nextStarted());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server's menu request fails after login: the built-in services replace the cache. */
    @Test
    public void defaultsWhenServerFails() {
        AppRunner.signIn("13800000001", "123456");
        server.handle("LifeMenuRequest", false, (body, session) -> {
            throw com.cynonex.weiju.server.Answer.error("500", "down");
        });
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 17).performClick();
        GridView grid = lifeGrid(main);
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 9, 5000));
        assertEquals(Arrays.asList("Bulletins", "Yellow pages", "Property bills", "Repairs",
                "Housekeeping", "Rentals", "Reservations", "Market", "Car washing"), names(grid));
        // A built-in service without a screen has no link either.
        click(grid, 4);
        assertNull(AppRunner.nextStarted());
    }

    private static Intent assertOpens(GridView grid, int position, Class<?> screen, String title) {
        click(grid, position);
        Intent next = AppRunner.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("com.cynonex.weiju.title"));
        return next;
    }

    private static void click(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(tile, position, position);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) tile.findViewById(R.id.titleTextView)).getText().toString());
        }
        return names;
    }

    /** The grid of the life tab (the one with the life menu's adapter). */
    /** From the main screen: opens the life tab, waits for the server's menu and taps a service. */
    static Activity openService(Activity main, int position, Class<? extends Activity> screen) {
        AppRunner.withTag(main, 17).performClick();
        GridView grid = lifeGrid(main);
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 5, 5000));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return AppRunner.follow(screen, 2000);
    }

    static GridView lifeGrid(Activity main) {
        List<View> found = new ArrayList<>();
        find(main.getWindow().getDecorView(), found);
        for (View view : found) {
            if (((GridView) view).getAdapter() instanceof LifeListAdapter) {
                return (GridView) view;
            }
        }
        throw new AssertionError("no life grid");
    }

    private static void find(View view, List<View> found) {
        if (view instanceof GridView) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
