/*
 * Tests the family album screen against a StubServer, with DeviceMedia seeding two pictures into
 * the DCIM Camera folder. openAlbum signs in through the discovery tab and waits for posts to
 * appear. posts and covers read the PhotoRecord tagged on each cover image and sort them by time,
 * newest first. pickAndUpload selects a picture in the picker and runs the upload service by hand
 * through runService, because Robolectric only records a started service and does not run it. The
 * static helpers are also used by PhotoSquareTest, whose grid carries the same ids and tags.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.DeviceMedia;
import com.cynonex.weiju.R;
import com.cynonex.weiju.album.QiNiuService;
import com.cynonex.weiju.db.base.PhotoRecord;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.PhotoHandlers;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.discovery.photofamily.PhotoFamilyActivity;
import com.cynonex.weiju.ui.discovery.photosquare.PhotoSquareActivity;
import com.cynonex.weiju.ui.image.ImagePhotoFamilyActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The family album: the apartment's posts from the server, adding photos picked from the device
 * (uploaded through the Qiniu stand-in, then recorded on the server), retrying a refused upload,
 * and the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFamilyTest {

    /**
     * Lets tests read photo records from the store and replace request handlers to make syncs or
     * uploads fail.
     */
    private StubServer server;
    /**
     * Installed before the pictures are added, and shut down in tearDown.
     */
    private DeviceMedia media;

    @Before
    public void setUp() throws Exception {
        // Started before the media is installed, so the server is already up when any screen
        // syncs.
        server = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = DeviceMedia.install();
        File camera = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        media.addPicture(camera, "red.png", Color.RED);
        media.addPicture(camera, "green.png", Color.GREEN);
    }

    @After
    public void tearDown() {
        media.shutdown();
        StubServer.stop();
    }

    /** The posts the album shows, newest first. */
    static List<PhotoRecord> posts(Activity album) {
        List<PhotoRecord> posts = new ArrayList<>();
        // Each cover carries its PhotoRecord under tag_first, so the posts come out in the same
        // order as covers.
        for (View cover : covers(album)) {
            posts.add((PhotoRecord) cover.getTag(R.id.tag_first));
        }
        return posts;
    }

    /** The cover pictures of the posts the album shows, newest post first. */
    static List<View> covers(Activity album) {
        List<View> covers = new ArrayList<>();
        // collect walks the grid's view tree, so only posts whose cover views exist in the grid
        // are found.
        collect(album.findViewById(R.id.staggeredGridView), covers);
        // The comparator puts b before a, which sorts by descending time. For example, times 100,
        // 300, 200 become 300, 200, 100. List.sort is stable, so posts with equal times keep the
        // order they were found in.
        covers.sort((a, b) -> Long.compare(((PhotoRecord) b.getTag(R.id.tag_first)).getTime(),
                ((PhotoRecord) a.getTag(R.id.tag_first)).getTime()));
        return covers;
    }

    private static void collect(View view, List<View> covers) {
        // Both conditions must hold: an iconImageView without a tag_first record is not a post
        // cover and is skipped.
        if (view.getId() == R.id.iconImageView && view.getTag(R.id.tag_first) != null) {
            covers.add(view);
        }
        // Recurses into every child, however deeply the grid nests its cells.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), covers);
            }
        }
    }

    static Activity openAlbum() {
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Family album");
        Activity album = AppRunner.follow(PhotoFamilyActivity.class, 2000);
        // The result of waitUntil is ignored. Tests that need the posts assert on them themselves.
        AppRunner.waitUntil(() -> !posts(album).isEmpty(), 5000);
        return album;
    }

    /** Picks the first picture in the picker, confirms, and runs the upload service it starts. */
    static void pickAndUpload(Activity picker) {
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        // Waits until at least two cells exist and every adapter item has a child view, so the
        // cell at position 1 can be clicked.
        assertTrue(AppRunner.waitUntil(() -> grid.getChildCount() > 1
                && grid.getChildCount() == grid.getAdapter().getCount(), 5000));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The view tagged 277 confirms the selection, and the picker must finish at once.
        AppRunner.withTag(picker, 277).performClick();
        assertTrue(picker.isFinishing());
        runService();
    }

    /** Runs the command last sent to the upload service (the main screen sent it a clear). */
    static void runService() {
        // Drains the whole queue of started-service intents and keeps the last one sent to
        // QiNiuService, so a later call only sees commands sent after this one.
        Intent service = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(QiNiuService.class.getName())) {
                service = next;
            }
        }
        // Creates the service with that intent and delivers one start command with flags 0 and
        // startId 1.
        Robolectric.buildService(QiNiuService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void addPhotos() throws Exception {
        Activity album = openAlbum();
        // The server's three album posts are shown, and the screen reports them as "3 new".
        assertEquals(3, posts(album).size());
        assertTrue(AppRunner.texts(album).contains("3 new"));

        AppRunner.withTag(album, 258).performClick();
        pickAndUpload(AppRunner.follow(AlbumSelectedActivity.class, 2000));
        // Three conditions are polled together: the store reaching 5 photo records, the album
        // showing 4 posts, and the newest post's status becoming 1. Any one of them can become
        // true before the upload has finished.
        assertTrue(AppRunner.waitUntil(() -> server.getStore().records("photos").size() == 5
                && posts(album).size() == 4 && posts(album).get(0).getStatus() == 1, 10000));
        AppRunner.render(album, "album_added");
        // Record 5 is the one the upload created.
        JsonObject stored = server.getStore().find("photos", 5);
        assertEquals("a13800000001", stored.get("accountKey").getAsString());
        String url = stored.getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString();
        // The part of the URL from "album/" on is resolved against the server's files directory,
        // so the uploaded bytes must exist there as a file.
        assertTrue(new File(StubServer.getFilesDir(), url.substring(url.indexOf("album/"))).isFile());
        // The key names the post's record, so other posts of the same file keep their own.
        assertTrue(url, url.contains("album/photo/" + posts(album).get(0).getId() + "_"));
        // The service must have broadcast an album progress update that reached 100.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> QiNiuService.ACTION_ALBUM_UPDATE_PROGRESS.equals(intent.getAction())
                        && intent.getIntExtra("com.cynonex.weiju.progress", 0) == 100));

        // The next sync knows the uploaded post.
        Activity again = AppRunner.start(new Intent(album, PhotoFamilyActivity.class));
        // Polls until the load progress bar is hidden, which marks the end of the sync, before
        // counting posts.
        assertTrue(AppRunner.waitUntil(() -> again.findViewById(R.id.loadProgressBar)
                .getVisibility() != View.VISIBLE, 5000));
        assertEquals(4, posts(again).size());

        // The family album's post is private: the square does not list it.
        Activity square = AppRunner.start(new Intent(album, PhotoSquareActivity.class));
        // The square lists 2 posts and a summary of the user's own square activity. The album post
        // added above is not among them.
        assertTrue(AppRunner.waitUntil(() -> posts(square).size() >= 2
                && AppRunner.texts(square).contains("Mine: 1 posts, 1 photos, 1 likes"), 5000));
        assertEquals(2, posts(square).size());

        // A sync that fails says so, and the stored posts still show.
        server.handle("PhotoFamilyRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });
        Activity offline = AppRunner.start(new Intent(album, PhotoFamilyActivity.class));
        View tip = offline.findViewById(R.id.tv_unread_new_message_count_tip_bar);
        // The tip bar signals the failed sync, while the 4 posts already in the database stay
        // listed.
        assertTrue(AppRunner.waitUntil(() -> tip.getVisibility() == View.VISIBLE, 5000));
        assertEquals(4, posts(offline).size());
    }

    @Test
    public void aRefusedUploadCanBeRetried() {
        // Every upload record request is refused with a 400 from the start, so the new post never
        // reaches the server.
        server.handle("AlbumRequest", true, (body, session) -> {
            throw Answer.error("400", "refused");
        });
        Activity album = openAlbum();
        AppRunner.withTag(album, 258).performClick();
        pickAndUpload(AppRunner.follow(AlbumSelectedActivity.class, 2000));
        // The refused post stays first in the album, with status 5.
        assertTrue(AppRunner.waitUntil(() -> posts(album).size() == 4
                && posts(album).get(0).getStatus() == 5, 10000));
        // findViewWithTag compares tags with equals, so it finds the view tagged with the refused
        // post's record.
        View retry = album.findViewById(R.id.staggeredGridView).findViewWithTag(posts(album).get(0));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Registering the photo handlers again restores normal answers before the retry.
        PhotoHandlers.register(server);
        retry.performClick();
        // The retry sends a new command to the upload service, which must be run by hand.
        runService();
        assertTrue(AppRunner.waitUntil(() -> posts(album).get(0).getStatus() == 1, 10000));
        // Only one record is added in total, because the refused attempt stored nothing.
        assertEquals(5, server.getStore().records("photos").size());
    }

    @Test
    public void aPhotoOpensInTheViewer() {
        Activity album = openAlbum();
        // Index 2 is the oldest of the three posts.
        assertEquals("Sunday at the park", posts(album).get(2).getDescription());
        covers(album).get(2).performClick();
        Activity viewer = AppRunner.follow(ImagePhotoFamilyActivity.class, 2000);
        // "1/2" shows this post holds two photos, and the viewer opens on the first.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(viewer).contains("1/2"), 5000));
        assertTrue(AppRunner.texts(viewer).contains("Demo"));
    }
}
