/*
 * Robolectric tests drive the visitor-invitation screen from sign-in to deletion against a
 * StubServer that is started before each test and stopped after it. Every test reaches the screen
 * through openInvitation, which taps the discovery row and closes the guide screen that opens
 * above the list. The tests then check the list rows, the use viewer, the download and playback of
 * the sound key, deletion through a confirmation dialog, and paging of earlier uses. The media
 * info provider set in setUp records each source MediaPlayer is given into played, which the sound
 * key test reads back.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.InvitationUsage;
import com.cynonex.weiju.db.data.InvitationHelper;
import com.cynonex.weiju.guide.InvitationGuideActivity;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.discovery.invitation.InvitationListActivity;
import com.cynonex.weiju.ui.image.ImageInvitationUsageActivity;
import com.cynonex.weiju.utils.StorageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Visitor invitations: the account's newest invitation with its uses at the doors, grouped by day,
 * its sound key, a use's snapshot, deleting it, and the guide on first use.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationTest {

    /**
     * Kept so tests can add records to the server's store and read them back after the app has
     * synced.
     */
    private StubServer server;
    /**
     * Filled in the order the media player resolves sources. JUnit creates a fresh test instance
     * per test method, so each test starts with an empty list.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start();
        // External storage is reported as mounted before any screen opens, because the sound key
        // test reads the downloaded file back from the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each source is recorded, and the player is told the clip lasts 1000 ms and needs no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static ListView uses(Activity list) {
        return (ListView) list.findViewById(R.id.listview);
    }

    /** The position of the "load earlier visits" row, or -1. */
    private static int placeholder(ListView uses) {
        // Returns the first placeholder row found. A result of -1 means no "load earlier" row is
        // shown, either because loading has finished or because nothing earlier exists.
        for (int i = 0; i < uses.getCount(); i++) {
            if (((InvitationUsage) uses.getItemAtPosition(i)).isPlaceholder()) {
                return i;
            }
        }
        return -1;
    }

    /** The visits the list shows (neither day nor "load earlier" rows). */
    private static int visits(ListView uses) {
        int visits = 0;
        for (int i = 0; i < uses.getCount(); i++) {
            InvitationUsage usage = (InvitationUsage) uses.getItemAtPosition(i);
            // Only rows of type 1 count as visits, so day rows and the placeholder add nothing.
            visits += usage.getType() == 1 ? 1 : 0;
        }
        return visits;
    }

    /** Opens the invitation screen from the discovery tab and closes the guide it shows. */
    private static Activity openInvitation() {
        // The result of waitUntil is ignored, so a slow load shows up as a failed assertion in the
        // caller rather than here.
        Activity list = openInvitation("13800000001", "123456");
        AppRunner.waitUntil(() -> AppRunner.texts(uses(list)).contains("Building 1 entrance"), 5000);
        return list;
    }

    private static Activity openInvitation(String phone, String password) {
        Activity main = Discovery.openTab(phone, password);
        Discovery.tapRow(Discovery.list(main), "Visitor invitation");
        Activity list = AppRunner.follow(InvitationListActivity.class, 2000);
        // The list activity is captured first. The guide then opens above it and is closed by
        // clicking its view tagged 561, so the caller gets the list beneath the guide.
        AppRunner.withTag(AppRunner.follow(InvitationGuideActivity.class, 2000), 561).performClick();
        return list;
    }

    @Test
    public void invitationShowsItsUsesAndPlaysItsSoundKey() throws Exception {
        Activity list = openInvitation();
        AppRunner.render(list, "invitation");
        List<String> rows = AppRunner.texts(uses(list));
        // The row count pins down the whole list, so an extra or missing row fails here even
        // though only rows.get(1) is checked by text.
        assertEquals(3, rows.size());
        assertEquals("Building 1 entrance", rows.get(1));
        // Once the guide has been shown, the account's guide setting reads FALSE.
        assertEquals(Boolean.FALSE, AccountSettings.get(list,
                "key.invitation.guide."));

        // Child 1 is the row carrying the use's title. It is clicked with position 1 and id 1.
        uses(list).performItemClick(uses(list).getChildAt(1), 1, 1);
        Activity viewer = AppRunner.follow(ImageInvitationUsageActivity.class, 2000);
        // "1/1" is the viewer's counter for a use with a single picture.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(viewer).contains("1/1"), 5000));
        assertTrue(AppRunner.texts(viewer).contains("Building 1 entrance"));

        // The list's view tagged 308 starts the sound key. The test then waits until the provider
        // has recorded a played source.
        AppRunner.withTag(list, 308).performClick();
        assertTrue(AppRunner.waitUntil(() -> !played.isEmpty(), 5000));
        String url = "http://www.server.example:8888/files/waves/invitation2.wav";
        // The cached file is named after url.hashCode() in decimal, which may be negative,
        // followed by ".mp3" under the "wave/" folder of the storage root.
        File key = new File(StorageUtils.getRootPath() + "wave/" + url.hashCode() + ".mp3");
        // The first source played must be the local file path, not the URL, so playback comes from
        // the cached copy.
        assertEquals(DataSource.toDataSource(key.getAbsolutePath()), played.get(0));
        // Equal lengths show the whole wave file was copied from the server's files directory.
        assertEquals(new File(StubServer.getFilesDir(), "waves/invitation2.wav").length(),
                key.length());
    }

    @Test
    public void anAccountWithoutInvitationIsToldSo() {
        Activity list = openInvitation("13800000002", "654321");
        // There is no condition to poll for here, so the test settles for a fixed 1000 ms before
        // it reads the empty text.
        AppRunner.settle(1000);
        assertTrue(AppRunner.texts(list).contains("There is no visitor invitation yet"));
        assertEquals(View.GONE, AppRunner.withTag(list, 308).getVisibility());
    }

    @Test
    public void deletingTheInvitationRemovesItEverywhere() {
        Activity list = openInvitation();
        // The view tagged 257 opens the confirmation dialog, and its rightTextView confirms the
        // deletion.
        AppRunner.withTag(list, 257).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(confirm.getWindow().getDecorView())
                .contains("Delete this invitation?"));
        confirm.findViewById(R.id.rightTextView).performClick();
        assertTrue(AppRunner.waitUntil(list::isFinishing, 5000));
        // Deletion is checked in three places: the server's invitation record 2, the local
        // database through InvitationHelper, and every server usage that pointed at invitation 2.
        assertNull(server.getStore().find("invitations", 2));
        assertNull(InvitationHelper.getInstance(list).findById(2));
        assertFalse(server.getStore().records("invitationUsages").stream()
                .anyMatch(usage -> usage.get("invitationId").getAsLong() == 2));
    }

    @Test
    public void earlierUsesLoadFromTheirRow() {
        // Adds 21 uses to invitation 2, with timeAgo values from 7200 to 7220.
        for (int i = 0; i < 21; i++) {
            JsonObject usage = new JsonObject();
            usage.addProperty("invitationId", 2);
            usage.addProperty("timeAgo", 7200 + i);
            usage.addProperty("title", "Gate " + i);
            usage.addProperty("content", "visitors/1.png");
            server.getStore().addRecord("invitationUsages", usage);
        }
        Activity list = openInvitation();
        ListView uses = uses(list);
        assertTrue(AppRunner.waitUntil(() -> placeholder(uses) >= 0, 5000));
        // The first page shows 20 visits. Loading the placeholder brings in the rest, so the
        // seeded use plus the 21 added gives 22, and the placeholder row disappears.
        assertEquals(20, visits(uses));
        uses.performItemClick(null, placeholder(uses), 0);
        assertTrue(AppRunner.waitUntil(() -> placeholder(uses) < 0 && visits(uses) == 22, 5000));
    }
}
