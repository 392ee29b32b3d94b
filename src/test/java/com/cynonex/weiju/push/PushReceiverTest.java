/*
 * Drives PushReceiver on the Robolectric application with a signed-in account and a running
 * StubServer, then checks the shadow notification manager and the server's record store. Each test
 * builds an intent with an integer "action" extra and hands it to broadcast. broadcast first
 * checks that the manifest routes such an explicit intent to exactly one receiver. It then calls
 * onReceive itself and runs AppRunner.idle before any assertion reads a result.
 */
package com.cynonex.weiju.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.server.RecordHandlers;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The older push SDK's receiver (push/PushReceiver): a payload broadcast (action 10001) becomes a
 * notification in the background or is dropped under do-not-disturb, and a client id broadcast
 * (action 10002) is reported to the server once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // The returned server is the one whose store the client id test reads; it is started
        // before signing in.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Delivers the broadcast to the receiver the manifest declares, as the system does. */
    private void broadcast(Intent intent) {
        intent.setComponent(new ComponentName(app, PushReceiver.class));
        // Fails when the manifest does not declare PushReceiver for this intent, which the direct
        // onReceive call below would not notice on its own.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
        // The receiver runs synchronously on this thread on a new instance; the system is never
        // asked to deliver the broadcast.
        new PushReceiver().onReceive(app, intent);
        AppRunner.idle();
    }

    private Intent payload(String json) {
        Intent intent = new Intent();
        // A payload broadcast carries action 10001, and the JSON goes under "payload" as UTF-8
        // bytes rather than as a string.
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        return intent;
    }

    @Test
    public void payloadInBackgroundNotifiesAndDoNotDisturbDropsIt() {
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // With the account's do-not-disturb switch on, the payload must leave no notification with
        // id 203.
        AccountSettings.put(app, "key.dnd.switch", true);
        broadcast(payload("{\"evtt\":3,\"ak\":\"a1380\",\"eid\":3,\"tle\":\"Courier\"}"));
        assertNull(shadowOf(manager).getNotification(203));

        // The identical payload is sent again with the switch off, so any difference comes from
        // the switch and not from the payload.
        AccountSettings.put(app, "key.dnd.switch", false);
        broadcast(payload("{\"evtt\":3,\"ak\":\"a1380\",\"eid\":3,\"tle\":\"Courier\"}"));
        Notification notification = shadowOf(manager).getNotification(203);
        assertNotNull(notification);
        // The content text is the payload's "tle" value, and the content intent names
        // ArrivedRecordFragment.TAG in its fragment extra.
        assertEquals("Courier", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArrivedRecordFragment.TAG, opens.getStringExtra("com.cynonex.weiju.fragment"));
    }

    @Test
    public void clientIdIsReportedWhenLoggedIn() {
        Intent intent = new Intent();
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", "cid-42");
        broadcast(intent);
        // The reported id is the first record of the REGISTRATIONS collection, under
        // "registrationId".
        assertEquals("cid-42", server.getStore().records(RecordHandlers.REGISTRATIONS).get(0)
                .get("registrationId").getAsString());
    }
}
