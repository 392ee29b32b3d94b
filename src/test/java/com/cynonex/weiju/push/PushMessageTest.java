/*
 * Feeds push messages into the app the way its push clients deliver them and follows the effects.
 * PushServiceClient.deliver hands a packet to PushCenter, whose accepted messages start
 * PushProcessService. The tests then run that service by hand; it fetches the record from
 * StubServer, stores it and broadcasts an update. setUp resets the PushCenter singleton with
 * freshProcess and then signs in. With a main screen started a service start is expected; without
 * one, a notification appears instead. push() returns the service start or null, which is how a
 * dropped message shows.
 */
package com.cynonex.weiju.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cynonex.push.service.PushServiceClient;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.db.data.BulletinHelper;
import com.cynonex.weiju.db.data.RepairRecordHelper;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.activity.AlarmingActivity;
import com.cynonex.weiju.ui.activity.WelcomActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.security.RecordActivity;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.google.gson.JsonObject;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Push messages as the push services deliver them: the DDPush broadcast in the foreground and in
 * the background, PushProcessService fetching and saving the record, alarms, the messages
 * PushCenter drops, and the Xiaomi and Huawei receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The ak value that marks a message as meant for the signed-in account; a different value is
     * dropped.
     */
    private static final String ME = "a13800000001";

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        freshProcess(app);
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The push center is a static singleton that outlives a test's application: starts it as a new
     * process does, initialised as WeijuApplication does at start.
     */
    static void freshProcess(Application app) throws Exception {
        // Clears the static instance by reflection so getInstance builds a new PushCenter, which
        // is then initialised with this test's application.
        Field instance = PushCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PushCenter.getInstance().initialize(app, null);
        // Lets work queued by the initialisation run before the test goes on.
        AppRunner.idle();
    }

    /** A DDPush packet: magic, body offset (little-endian int), head JSON, body JSON. */
    private static byte[] packet(String body) {
        byte[] head = "{\"v\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] json = body.getBytes(StandardCharsets.UTF_8);
        // The body starts right after the head, which begins at byte 8. With the 7-byte head
        // {"v":1}, the offset is 15.
        int offset = 8 + head.length;
        byte[] data = new byte[offset + json.length];
        // Writes four magic bytes and the offset's low byte at index 4. Bytes 5 to 7 stay zero,
        // which makes a little-endian int for any offset below 256.
        System.arraycopy(new byte[] {'x', 'V', '4', 0x12, (byte) offset}, 0, data, 0, 5);
        System.arraycopy(head, 0, data, 8, head.length);
        System.arraycopy(json, 0, data, offset, json.length);
        return data;
    }

    /**
     * evtt is the type, eid the record id, tle the title and t the send time in seconds.
     */
    private static String message(int type, String ak, long eid, String title) {
        return "{\"evtt\":" + type + ",\"ak\":\"" + ak + "\",\"eid\":" + eid + ",\"tle\":\""
                + title + "\",\"t\":" + System.currentTimeMillis() / 1000 + "}";
    }

    private Intent push(String message) {
        return push(packet(message));
    }

    /** Delivers through the push service and answers the PushProcessService start it caused. */
    private Intent push(byte[] packet) {
        // The delivery itself must be accepted; whether PushCenter acts on it shows only in the
        // service start that follows.
        assertTrue(PushServiceClient.deliver(app, packet));
        return startedService();
    }

    /** The PushProcessService start since the last look, or null. */
    private Intent startedService() {
        // Drains every service started since the last call and skips the others, so a later call
        // sees only new starts.
        AppRunner.idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PushProcessService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the service as the system does for a started intent. */
    private static void run(Intent service) {
        assertNotNull("PushProcessService not started", service);
        // startCommand runs the service on the intent as the system would.
        Robolectric.buildService(PushProcessService.class, service).create().startCommand(0, 1);
    }

    /**
     * Scans every broadcast sent so far for the action and the cursor id extra; the extra counts
     * as 0 when it is absent.
     */
    private boolean broadcast(String action, long id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> action.equals(b.getAction())
                        && b.getIntExtra("com.cynonex.weiju.push.cursorid", 0) == id);
    }

    /** The visitor count the main screen shows. */
    private static int visitorCount(Activity main) {
        List<String> texts = AppRunner.texts(main);
        // The count is the text right after the Visitors label.
        return Integer.parseInt(texts.get(texts.indexOf("Visitors") + 1));
    }

    @Test
    public void foregroundPushesAreFetchedSavedAndShown() {
        Activity main = AppRunner.start(MainActivity.class);
        // Lets the main screen settle before the baseline count is read.
        AppRunner.settle(500);
        int visitors = visitorCount(main);
        JsonObject visitor = new JsonObject();
        visitor.addProperty("apartmentId", "1001");
        visitor.addProperty("time", System.currentTimeMillis() / 1000);
        visitor.addProperty("title", "Visitor for Room 101");
        visitor.addProperty("doorName", "Sunny Garden gate");
        visitor.addProperty("visitor", "Plumber");
        visitor.addProperty("room", "101");
        visitor.addProperty("picture", "visitors/2.png");
        // The visitor is added to the server's store first, and the push carries its new id so the
        // service can fetch it.
        long id = server.getStore().addRecord("visitors", visitor).get("id").getAsLong();

        // Type 3 is a visitor: the service fetches it, saves it and broadcasts
        // ACTION_UPDATE_ARRIVED with its id.
        run(push(message(3, ME, id, "Visitor")));
        assertTrue(AppRunner.waitUntil(
                () -> broadcast(PushActions.ACTION_UPDATE_ARRIVED, id), 5000));
        assertEquals("Plumber", ArrivedRecordHelper.getInstance(app).findById(id).getVisitor());
        // The main screen's visitor count rises by one after the broadcast.
        assertTrue(AppRunner.waitUntil(() -> visitorCount(main) == visitors + 1, 5000));

        // Type 1 is a bulletin; bulletin 3 is fetched and saved.
        run(push(message(1, ME, 3, "Bulletin")));
        assertTrue(AppRunner.waitUntil(
                () -> broadcast(PushActions.ACTION_UPDATE_BULLETIN, 3), 5000));
        assertEquals("Spring garden party", BulletinHelper.getInstance(app).findById(3).getTitle());

        // Type 9 is a repair; its title is shown as a toast.
        run(push(message(9, ME, 2, "Your repair was accepted")));
        RepairRecordHelper repairs = RepairRecordHelper.getInstance(app);
        // The repair is stored before the toast is shown.
        assertTrue(AppRunner.waitUntil(() -> repairs.findById(2) != null
                && "Your repair was accepted".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("The corridor light is out", repairs.findById(2).getDetail());
    }

    @Test
    public void alarmPushOpensAlarmScreenEvenWithDoNotDisturb() {
        // Do-not-disturb is on, yet the alarm below still opens its screen.
        AccountSettings.put(app, "key.dnd.switch", Boolean.TRUE);
        run(push(message(2, ME, 3, "Alarm")));
        AppRunner.follow(AlarmingActivity.class, 5000);
        assertTrue(broadcast(PushActions.ACTION_UPDATE_ALARM, 3));
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Door contact alarm"));
    }

    @Test
    public void backgroundPushNotifiesAndOpensItsScreen() {
        // No activity has started, so the message is handled as background: no service start, a
        // notification instead.
        assertNull(push(message(3, ME, 2, "Visitor")));
        NotificationManager nm =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id, 203.
        Notification notification = shadowOf(nm).getNotification(203);
        assertEquals("A new visitor came to your door", shadowOf(notification).getContentTitle());

        // Tapping the notification goes through WelcomActivity, then MainActivity, then the
        // visitor records page of RecordActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomActivity.class.getName(), tap.getComponent().getClassName());
        AppRunner.start(tap);
        AppRunner.follow(MainActivity.class, 5000);
        Activity records = AppRunner.follow(RecordActivity.class, 5000);
        assertEquals(ArrivedRecordFragment.TAG,
                records.getIntent().getStringExtra("com.cynonex.weiju.fragment"));
        assertTrue(AppRunner.texts(records).contains("Visitors"));
    }

    @Test
    public void pushesPushCenterDrops() {
        AppRunner.start(MainActivity.class);
        String visitor = message(3, ME, 1, "Visitor");
        // The first delivery of a message starts the service.
        assertNotNull(push(visitor));
        // The same message delivered again is dropped.
        assertNull("duplicate", push(visitor));
        assertNull("other account", push(message(3, "a13800000002", 2, "Visitor")));
        byte[] badMagic = packet(message(3, ME, 3, "Visitor"));
        // Changing one magic byte makes the header unreadable, so the packet is dropped.
        badMagic[3] = 0x13;
        assertNull("bad header", push(badMagic));
        AccountSettings.put(app, "key.dnd.switch", Boolean.TRUE);
        // With do-not-disturb on, a visitor message is dropped, unlike the alarm in the test
        // above.
        assertNull("do not disturb", push(message(3, ME, 3, "Visitor")));
    }

    @Test
    public void xiaomiAndHuaweiMessagesAreDroppedWhileJPushIsThePlatform() {
        AppRunner.start(MainActivity.class);
        // Registers both clients so that their receivers get messages.
        MiPushClient.registerPush(app, PushCenter.MI_APP_ID, PushCenter.MI_APP_KEY);
        PushManager.requestToken(app);
        AppRunner.idle();
        String visitor = message(3, ME, 1, "Visitor");
        assertTrue(MiPushClient.deliver(app, visitor));
        assertTrue(PushManager.deliver(app, visitor.getBytes()));
        // Neither receiver started PushProcessService; each only logged the message.
        assertNull(startedService());
        assertTrue(logged("MiPushMessageReceiver", visitor));
        assertTrue(logged("HwPushMessageReceiver", visitor));
        // The same message sent through PushServiceClient is still processed, so the two drops
        // left no record that would mark it a duplicate.
        assertNotNull(push(visitor));
    }

    /** Whether the receiver logged that it got the message. */
    private static boolean logged(String tag, String message) {
        // Looks for a log line under the tag whose message ends with the delivered text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.endsWith(message));
    }
}
