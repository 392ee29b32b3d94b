/*
 * Opens face registration from the discovery tab with the server menu cleared and external storage
 * marked mounted, then presses the view tagged 308. The check is that the file handed to the media
 * player is the account's face sound under the storage root's wave folder, and that the file
 * begins with RIFF.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.discovery.face.FaceAddActivity;
import com.cynonex.weiju.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Face registration: the play button makes the sound the door station listens for (the face
 * configuration of the account's wave resources, as audio) and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceAddTest {

    /**
     * A new list for each test; the media info provider set in setUp adds every source the player
     * is given.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        // With the menu cleared, the tab shows the built-in entries, among them Face registration.
        StubServer.start().getStore().records("discoveryMenus").clear();
        // Reports external storage as mounted, so the app sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void playButtonPlaysTheFaceSound() throws Exception {
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Face registration");
        Activity face = AppRunner.follow(FaceAddActivity.class, 2000);
        AppRunner.withTag(face, 308).performClick();

        // The expected file under the storage root, named for account a13800000001 and D1001.
        File sound = new File(StorageUtils.getRootPath() + "wave/a13800000001_D1001_face.mp3");
        assertTrue(AppRunner.waitUntil(() -> !played.isEmpty(), 5000));
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), played.get(0));
        // The file must begin with the four ASCII bytes RIFF, whatever its extension.
        assertEquals("RIFF", new String(Files.readAllBytes(sound.toPath()), 0, 4,
                StandardCharsets.US_ASCII));
    }
}
