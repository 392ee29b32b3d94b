/*
 * Tests the photo square screen against a StubServer, with one blue picture seeded in the DCIM
 * Camera folder. It reuses PhotoFamilyTest's posts, covers and pickAndUpload helpers, which rely
 * on the square's grid having the same view ids and tags. openSquare signs in, taps the discovery
 * row and waits for the two public posts and the user's summary line before a test goes on.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.DeviceMedia;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.discovery.photosquare.PhotoSquareActivity;
import com.cynonex.weiju.ui.image.ImagePhotoSquareActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The photo square: the community's public posts, the user's own summed up in the subtitle, a
 * post in the viewer, and adding photos to the square.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSquareTest {

    private StubServer server;
    private DeviceMedia media;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed before the picture is added. This single picture is the one pickAndUpload
        // selects.
        media = DeviceMedia.install();
        media.addPicture(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera"), "blue.png", Color.BLUE);
    }

    @After
    public void tearDown() {
        media.shutdown();
        StubServer.stop();
    }

    private static Activity openSquare() {
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Photo square");
        Activity square = AppRunner.follow(PhotoSquareActivity.class, 2000);
        // Both conditions are needed, because the posts and the summary subtitle can arrive at
        // different times.
        AppRunner.waitUntil(() -> PhotoFamilyTest.posts(square).size() == 2
                && AppRunner.texts(square).contains("Mine: 1 posts, 1 photos, 1 likes"), 5000);
        return square;
    }

    @Test
    public void squareShowsThePublicPostsAndOpensOne() throws Exception {
        Activity square = openSquare();
        AppRunner.render(square, "square");
        List<PhotoRecord> posts = PhotoFamilyTest.posts(square);
        // posts is sorted newest first, so index 0 is the latest public post.
        assertEquals("Sunset from the roof", posts.get(0).getDescription());
        assertEquals("Cherry blossoms by Building 2", posts.get(1).getDescription());
        assertTrue(AppRunner.texts(square).containsAll(Arrays.asList(
                "Mine: 1 posts, 1 photos, 1 likes", "Demo", "Neighbour Lee")));

        // Opens the second post, the one by the neighbour, whose name the viewer must show.
        PhotoFamilyTest.covers(square).get(1).performClick();
        Activity viewer = AppRunner.follow(ImagePhotoSquareActivity.class, 2000);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(viewer).contains("Neighbour Lee"),
                5000));
    }

    @Test
    public void photosAddedGoToTheSquare() {
        Activity square = openSquare();
        AppRunner.withTag(square, 258).performClick();
        PhotoFamilyTest.pickAndUpload(AppRunner.follow(AlbumSelectedActivity.class, 2000));
        // Polls until the store reaches 5 photo records, the square shows 3 posts, and the newest
        // post's status is 1.
        assertTrue(AppRunner.waitUntil(() -> server.getStore().records("photos").size() == 5
                && PhotoFamilyTest.posts(square).size() == 3
                && PhotoFamilyTest.posts(square).get(0).getStatus() == 1, 10000));
        JsonObject stored = server.getStore().find("photos", 5);
        // Privacy 0 marks a square post. Album posts, which the square leaves out, are stored with
        // some other value.
        assertEquals(0, stored.get("privacy").getAsInt());
        assertEquals("a13800000001", stored.get("accountKey").getAsString());
    }
}
