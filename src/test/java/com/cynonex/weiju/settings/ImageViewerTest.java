/*
 * Opens the picture viewer through WeijuApplication's entry points, with the stub server hosting
 * the files, and drives ImageActivity under native graphics. One test passes two URLs with start
 * index 1 and waits until both pager pages hold decoded bitmaps. It then renders, swipes to page
 * 0, presses save and compares the saved file byte for byte with the server's copy. The other test
 * opens a missing URL and checks that saving reports a failure. The saved file's path is read back
 * from the toast text after its fixed prefix.
 */
package com.cynonex.weiju.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.image.ImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The picture viewer (WeijuApplication.openImageList/openImage): a list to swipe, saving to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    @Before
    public void setUp() {
        StubServer.start();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A page counts as loaded only when its drawable is a BitmapDrawable; any other drawable, or
     * null, reads as false.
     */
    private static boolean shown(View page) {
        return ((ImageView) page).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Sends a synthetic drag at mid-height: a down at fromX, ten moves 10 ms apart that each cover
     * a tenth of the distance, and an up at toX 110 ms after the down. For example, from 100 to
     * 900 the moves land at 180, 260, up to 900.
     */
    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void pictureListOpensAtItsIndexSwipesAndSaves() throws Exception {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add("http://www.server.example:8888/files/repair/1001/1.png");
        urls.add("http://www.server.example:8888/files/album/family1.png");
        // The same list is passed for both arguments, with index 1, so the viewer must open on the
        // second picture.
        WeijuApplication.getInstance().openImageList(urls, urls, 1);
        Activity viewer = AppRunner.follow(ImageActivity.class, 3000);
        ViewPager pager = (ViewPager) viewer.findViewById(4096);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager keeps the current page and its neighbours attached, so with two items both
        // children exist; the wait allows 10 s for both pictures to decode.
        assertTrue(AppRunner.waitUntil(() -> pager.getChildCount() == 2
                && shown(pager.getChildAt(0)) && shown(pager.getChildAt(1)), 10000));
        AppRunner.render(viewer, "image-viewer");
        AppRunner.idle(); // PhotoView fits its picture to the new size on the next layout pass
        // Fires a global layout callback so the fitted picture is laid out before the second
        // render.
        viewer.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        AppRunner.render(viewer, "image-viewer");

        // Drags left to right from 10% to 90% of the width, which moves back one page.
        swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        AppRunner.settle(500);
        assertEquals(0, pager.getCurrentItem());

        AppRunner.withTag(viewer, 278).performClick();
        String prefix = "Picture saved to ";
        assertTrue(AppRunner.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(prefix), 5000));
        // The toast text after the prefix is taken as the saved file's absolute path.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        // The first picture in the list is the expected file, because the swipe left page 0 as the
        // current page.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.getFilesDir(), "repair/1001/1.png").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void pictureNotLoadedCannotBeSaved() {
        String missing = "http://www.server.example:8888/files/none.png";
        WeijuApplication.getInstance().openImage(missing, missing, ImageLoader2.ImageType.IMAGE, false);
        Activity viewer = AppRunner.follow(ImageActivity.class, 3000);
        // Gives the failed load time to settle, so the save press meets a picture that never
        // loaded.
        AppRunner.settle(500);
        AppRunner.withTag(viewer, 278).performClick();
        assertTrue(AppRunner.waitUntil(() -> "The picture could not be saved."
                .equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
