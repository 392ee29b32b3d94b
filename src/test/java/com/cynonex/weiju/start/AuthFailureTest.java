/*
 * Checks how the app handles the server rejecting the start's account sync with a chosen error
 * code. Before each test a fresh StubServer is started and a user is signed in, and after each
 * test the server is stopped, so no handler or session carries over. A test installs a failing
 * handler for AccountSyncRequest and only then starts the main screen, so that screen's first sync
 * meets it. The "-3" case expects a toast, a kept log-in and no dialog.
 */
package com.cynonex.weiju.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * How a server's authentication answer to the start's account sync is mapped: "-2" ends the
 * session (StartJobsTest), "-3" reports the failure and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFailureTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Every AccountSyncRequest throws Answer.error with the given code. The handler must be
     * registered before MainActivity starts, or the sync could be answered normally first.
     */
    private void startAnsweringSync(String errorCode) {
        server.handle("AccountSyncRequest", false, (body, session) -> {
            throw Answer.error(errorCode, "not allowed");
        });
        AppRunner.start(MainActivity.class);
    }

    @Test
    public void codeMinusThreeReportsFailureAndKeepsSession() {
        startAnsweringSync("-3");
        // The sync reply arrives asynchronously, so the test polls for up to 5000 ms until any
        // toast exists, then checks its text.
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Your login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(WeijuApplication.getInstance().isLoggedIn());
        // No dialog may be shown; the "-2" case in StartJobsTest shows one.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
