package com.cynonex.weiju.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.life.bill.BillActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The property bills: fetched once the chart page has loaded, stored, drawn by the page's
 * billPlotFilled with the fee names, the total and the paid flag; previous and next month; the
 * stored bills when the server fails, the empty tip when there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    private static final String PAGE =
            "file:///android_asset/JEHighchartsDigester.bundle/demo/html5/utilitybillAnalysis.html";

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppRunner.signIn("13800000001", "123456");
        // The screens open from the main screen, which lets them run (LifeCycleActivity).
        WeijuApplication.setMainStarted(true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void billsFromServerByMonthThenFromDatabase() {
        Activity main = AppRunner.start(MainActivity.class);
        Activity bill = LifeTabTest.openService(main, 2, BillActivity.class);

        WebView web = pageFinished(bill);
        // The latest bill first: its fees, their total and paid flag.
        assertTrue(AppRunner.waitUntil(() -> shadowOf(web).getLastLoadedUrl()
                .startsWith("javascript:"), 5000));
        assertEquals("javascript:billPlotFilled([\"Management fee\",\"Parking\",\"Water\"],372.5,true)",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(AppRunner.texts(bill).contains("Property fees"));
        assertEquals(View.VISIBLE, AppRunner.withTag(bill, 279).getVisibility());
        assertEquals(View.INVISIBLE, AppRunner.withTag(bill, 280).getVisibility());

        AppRunner.withTag(bill, 279).performClick();
        assertEquals("javascript:billPlotFilled([\"Management fee\",\"Parking\"],330.0,true)",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, AppRunner.withTag(bill, 279).getVisibility());
        AppRunner.withTag(bill, 280).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("372.5"));

        // Later, without the server, the stored bills show.
        server.handle("BillListRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });
        Activity again = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BillActivity.class));
        WebView web2 = pageFinished(again);
        assertTrue(AppRunner.waitUntil(() -> shadowOf(web2).getLastLoadedUrl().contains("372.5"), 5000));
        assertEquals(View.VISIBLE, web2.getVisibility());
    }

    @Test
    public void emptyTipWithoutBills() {
        server.getStore().records("bills").clear();
        Activity bill = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BillActivity.class));
        WebView web = pageFinished(bill);
        View empty = bill.findViewById(R.id.emptyView);
        assertTrue(AppRunner.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(AppRunner.texts(bill).contains("No bills yet"));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    /** The screen waits for the chart page; Robolectric's WebView loads none, so finish it here. */
    private static WebView pageFinished(Activity bill) {
        WebView web = (WebView) bill.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        return web;
    }
}
