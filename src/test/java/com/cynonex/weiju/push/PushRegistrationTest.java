/*
 * Checks where the JPush registration id ends up, starting from the state
 * PushMessageTest.freshProcess sets up. The first place is the push service client's
 * "cynonex_push" shared preferences, and the second is the stub server's "registrations"
 * collection. The first test finds the id in the preferences before any sign-in, and finds it on
 * the server only after sign-in and a MainActivity start. The second test stores a different push
 * server in the account settings before MainActivity starts. It expects host, port and type in the
 * preferences to follow that setting, with the registration id unchanged.
 */
package com.cynonex.weiju.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration: at start PushCenter takes the JPush registration id and registers it with
 * the push service; after log-in it reports the id to the app server, and a push server that
 * changed gets the registration anew.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        PushMessageTest.freshProcess(app);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** What the push service client was given (its record of the registration). */
    private SharedPreferences pushService() {
        return app.getSharedPreferences("cynonex_push", 0);
    }

    /** The registration id the server stored for the account, or null. */
    private String reported(String accountKey) {
        // Returns the id from the first record whose accountKey matches. null means nothing has
        // been reported yet, which the tests poll for.
        for (JsonObject record : server.getStore().records("registrations")) {
            if (accountKey.equals(record.get("accountKey").getAsString())) {
                return record.get("registrationId").getAsString();
            }
        }
        return null;
    }

    @Test
    public void registersAtStartAndReportsTheIdAfterLogIn() {
        String regId = JPushInterface.getRegistrationID(app);
        assertFalse(regId.isEmpty());
        // Before any sign-in the id is already stored with the push service client, next to the
        // host seen at start.
        assertEquals(regId, pushService().getString("registration_id", null));
        assertEquals("push.service.example", pushService().getString("host", null));

        AppRunner.signIn("13800000001", "123456");
        AppRunner.start(MainActivity.class);
        // Polled for up to 5000 ms because the report arrives some time after MainActivity starts.
        assertTrue(AppRunner.waitUntil(() -> reported("a13800000001") != null, 5000));
        assertEquals(regId, reported("a13800000001"));
    }

    @Test
    public void anotherPushServerGetsTheRegistration() {
        AppRunner.signIn("13800000001", "123456");
        // The push server info is a JSON string of host, port and type, stored before MainActivity
        // starts so that start picks it up.
        AccountSettings.put(app, "key.server.info.push",
                "{\"host\":\"push2.service.example\",\"port\":19967,\"type\":3}");
        // Started with the auto-login extra set to false; the report must still reach the server.
        AppRunner.start(new Intent(app, MainActivity.class)
                .putExtra("com.cynonex.weiju.account.auto.login", false));
        assertTrue(AppRunner.waitUntil(() -> reported("a13800000001") != null, 5000));
        assertEquals("push2.service.example", pushService().getString("host", null));
        assertEquals(19967, pushService().getInt("port", 0));
        assertEquals(3, pushService().getInt("type", 0));
        // The id handed to the new push server is the same one the JPush SDK reports.
        assertEquals(JPushInterface.getRegistrationID(app),
                pushService().getString("registration_id", null));
    }
}
