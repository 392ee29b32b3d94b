/*
 * Opens the discovery tab for a signed-in account against the stub server and checks what the list
 * shows and where its rows lead. With the server's menu, the list holds its titles, and the news
 * row opens the browser on the news page. With the menu records cleared, another account sees the
 * built-in entries in a fixed order. Tapping Family album first asks for an apartment and, once
 * confirmed, leads to the apartment add screen.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The discovery tab: its entries from the menu the account sync cached, else the built-in ones;
 * the web page entry; the apartment prompt of the entries that need one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryTabTest {

    /**
     * Kept so a test can change the stub's stored records before the tab loads.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void tabShowsTheServerMenuAndOpensTheWebPage() throws Exception {
        Activity main = Discovery.openTab("13800000001", "123456");
        AppRunner.render(main, "discovery_tab");
        List<String> texts = AppRunner.texts(Discovery.list(main));
        // containsAll rather than equality, since the list may hold more rows; the full list is
        // the failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Community news",
                "What is new in Sunny Garden", "Elevator", "Family album", "Photo square")));

        Discovery.tapRow(Discovery.list(main), "Community news");
        Activity browser = AppRunner.follow(CommonBrowserActivity.class, 2000);
        assertTrue(AppRunner.texts(browser).contains("Community news"));
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        // The web view's last load must be the menu entry's url on the stub server.
        assertEquals("http://www.server.example:8888/files/news.html",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withoutMenuTheBuiltInEntriesShowAndAskForAnApartment() {
        // Cleared before openTab signs in, so this account's tab gets no server menu.
        server.getStore().records("discoveryMenus").clear();
        Activity main = Discovery.openTab("13800000003", "111111");
        // The first eight texts are title then subtitle of each of four entries, in this order.
        assertEquals(Arrays.asList("Visitor invitation", "Let your guests in with a sound key",
                "Face registration", "Open the door with your face",
                "Family album", "Share photos with your family",
                "Photo square", "Photos shared by your neighbours"),
                AppRunner.texts(Discovery.list(main)).subList(0, 8));

        Discovery.tapRow(Discovery.list(main), "Family album");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(prompt.getWindow().getDecorView()).contains(
                main.getString(R.string.account_confirm_empty_apartment)));
        // Nothing has started yet: the prompt comes before the album screen.
        assertNull(AppRunner.nextStarted());
        prompt.findViewById(R.id.rightTextView).performClick();
        AppRunner.follow(ApartmentAddActivity.class, 2000);
    }
}
