/*
 * Checks the settings reached from the main screen's drawer menu, with the stub server started and
 * signed in before each test. clickMenu finds a drawer item by its label and clicks it, and
 * openSettings combines that with following the started SettingActivity so other tests can reuse
 * the same route. The first test covers feedback and about, which start the in-app browser with a
 * URL that is fetched and checked by page title. It also covers the SIP status before and after a
 * re-register, the version text and the paging of the feature guide. The second test seeds two
 * cache locations with files and clears them through the confirm dialog.
 */
package com.cynonex.weiju.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.guide.FirstGuideActivity;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.browser.WeijuBrowserActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Settings from the main screen's drawer: call status, cache, feature guide, about, feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Clicks the drawer menu's item with the label. */
    static void clickMenu(Activity main, String label) {
        // Compares the label exactly with each MenuItem name in adapter order; the first match is
        // clicked, and no match fails the test.
        GridView grid = (GridView) main.findViewById(R.id.menuItemGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((MenuItem) grid.getAdapter().getItem(i)).getName())) {
                // performItemClick needs a row view; getView with a null convertView builds a
                // fresh one for the click.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Package-visible so that UpgradeJobsTest reaches Settings the way a user does: start
     * MainActivity, pick Settings in the drawer, then wait up to 3000 ms for SettingActivity.
     */
    static Activity openSettings() {
        Activity main = AppRunner.start(MainActivity.class);
        clickMenu(main, "Settings");
        return AppRunner.follow(SettingActivity.class, 3000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSettingsShowCallStatusGuideAboutAndFeedback() throws Exception {
        Activity main = AppRunner.start(MainActivity.class);
        clickMenu(main, "Feedback");
        // The browser activity is not run; only its started intent is inspected, and the URL in
        // its bundle is fetched directly.
        Intent feedback = AppRunner.nextStarted();
        assertEquals(WeijuBrowserActivity.class.getName(), feedback.getComponent().getClassName());
        String feedbackUrl = feedback.getBundleExtra("com.cynonex.weiju.bundle")
                .getString("com.cynonex.weiju.browser.url");
        assertTrue(AppRunner.fetch(feedbackUrl).contains("<title>Feedback</title>"));

        clickMenu(main, "Settings");
        Activity settings = AppRunner.follow(SettingActivity.class, 3000);
        AppRunner.render(settings, "settings");
        // The status text is filled in later, so it is waited for instead of being read as soon as
        // the activity appears.
        assertTrue(AppRunner.waitUntil(() -> "Connected".equals(text(settings, R.id.statusContent)), 3000));
        assertEquals("1.2.0", text(settings, R.id.versionContent));

        // re-register: the status follows the SIP stack live
        AppRunner.withTag(settings, 545).performClick();
        AppRunner.idle();
        // Right after the click and one idle pass the text must read Connecting…, and it returns
        // to Connected once registration completes.
        assertEquals("Connecting…", text(settings, R.id.statusContent));
        assertTrue(AppRunner.waitUntil(() -> "Connected".equals(text(settings, R.id.statusContent)), 3000));

        AppRunner.withTag(settings, 555).performClick();
        Intent about = AppRunner.nextStarted();
        assertEquals(WeijuBrowserActivity.class.getName(), about.getComponent().getClassName());
        String aboutUrl = about.getBundleExtra("com.cynonex.weiju.bundle")
                .getString("com.cynonex.weiju.browser.url");
        assertTrue(AppRunner.fetch(aboutUrl).contains("<title>About Weiju</title>"));

        AppRunner.withTag(settings, 554).performClick();
        Activity guide = AppRunner.follow(FirstGuideActivity.class, 3000);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertTrue(AppRunner.texts(guide).contains("Security"));
        // Two presses of the view tagged 560 move the guide from page 0 to page 2, where Start now
        // replaces Skip.
        AppRunner.withTag(guide, 560).performClick();
        AppRunner.withTag(guide, 560).performClick();
        AppRunner.settle(300);
        assertEquals(2, pager.getCurrentItem());
        AppRunner.render(guide, "settings-guide-last");
        assertTrue(AppRunner.texts(guide).contains("Start now"));
        assertFalse(AppRunner.texts(guide).contains("Skip"));
        assertFalse(guide.isFinishing());
        // On that page, the view tagged 562 finishes the guide.
        AppRunner.withTag(guide, 562).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void clearsCacheAfterConfirm() throws Exception {
        File image = new File(ImageLoader.getInstance().getDiscCache().getDirectory(), "cached");
        File wave = new File(StorageUtils.getRootPath() + "wave/key.wav");
        image.getParentFile().mkdirs();
        wave.getParentFile().mkdirs();
        // 3000 bytes in each location keep the shown size from starting with 0 before the clear.
        Files.write(image.toPath(), new byte[3000]);
        Files.write(wave.toPath(), new byte[3000]);

        Activity settings = AppRunner.start(SettingActivity.class);
        String before = text(settings, R.id.cacheContent);
        assertFalse(before, before.startsWith("0"));

        AppRunner.withTag(settings, 552).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Clear all cached data?", ((TextView) confirm.findViewById(R.id.titleTextView)).getText());
        // The right-hand button confirms. The size label is then waited on until it reads 0B, and
        // both seeded files must be gone.
        confirm.findViewById(R.id.rightTextView).performClick();
        assertTrue(AppRunner.waitUntil(() -> "0B".equals(text(settings, R.id.cacheContent)), 5000));
        assertFalse(image.exists());
        assertFalse(wave.exists());
    }
}
