/*
 * Exercises the upgrade flow against the stub server's version store and file host. publish()
 * installs a version document with a type 2 entry at code 40000 and a type 1 entry, 1.3.0, at code
 * 30002 that carries a force flag and a description; the tests expect 30002, so the higher type 2
 * entry is not the one offered. Settings' check button, or the check when MainActivity starts,
 * stores the offered code, shows the badge and opens UpgradeComfirmDialog. Confirming opens
 * UpgradeProgressDialog, which downloads to ApkDownloadTask.APK_PATH and then offers the install
 * intent. The failure paths cover a missing APK, no newer version and a missing version file.
 */
package com.cynonex.weiju.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.upgrade.UpgradeActivity;
import com.cynonex.weiju.settings.upgrade.UpgradeComfirmDialog;
import com.cynonex.weiju.settings.upgrade.UpgradeProgressDialog;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * Upgrade: the version file on the release host, the confirm dialog (from Settings and from the
 * check at start), the APK download with progress, the install intent and the failure paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeJobsTest {

    /**
     * Path of the APK on the update host; publish() builds the download URL from it, and each test
     * either puts a file at this path or leaves it empty.
     */
    private static final String APK = "APP_RELEASE/android/weiju-1.3.0.apk";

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
     * Replaces the whole version document on each call; force is spliced in as the JSON literal
     * true or false.
     */
    private void publish(boolean force) {
        server.getStore().setVersion(JsonParser.parseString("{\"type\": 1, \"versions\": ["
                + "{\"type\": 2, \"versionName\": \"2.0.0\", \"versionCode\": 40000, \"url\": \"x\"},"
                + "{\"type\": 1, \"versionName\": \"1.3.0\", \"versionCode\": 30002, \"force\": " + force
                + ", \"description\": \"Faster door calls.\", \"url\": \"http://www.update-host.example:8804/"
                + APK + "\"}]}").getAsJsonObject());
    }

    /**
     * Returns null until a fragment has been added under the tag, and again after it is removed.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits for both the fragment and its Dialog, because getDialog() stays null until the
     * fragment has created it; after 5000 ms it fails with the tag as the message.
     */
    private static DialogFragment waitForDialog(Activity activity, String tag) {
        assertTrue(tag, AppRunner.waitUntil(() -> dialog(activity, tag) != null
                && dialog(activity, tag).getDialog() != null, 5000));
        return dialog(activity, tag);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOfferNewerVersionDownloadAndInstall() throws Exception {
        // 300 KB of random bytes from a fixed seed, so the content is the same on every run and
        // any truncated download is caught.
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        server.putFile(APK, apk);
        Activity settings = SettingsJobsTest.openSettings();
        View badge = settings.findViewById(R.id.newImageView);
        // Checked before publish() runs, so the badge must start hidden.
        assertEquals(View.GONE, badge.getVisibility());
        publish(false);

        AppRunner.withTag(settings, 553).performClick();
        DialogFragment confirm = waitForDialog(settings, UpgradeComfirmDialog.TAG);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The offered version code is stored in account settings as the int 30002, alongside the
        // badge being shown.
        assertEquals(30002, AccountSettings.get(settings, "key.application.version"));
        assertEquals("New version 1.3.0", text(confirm, R.id.titleTextView));
        assertEquals("Faster door calls.", text(confirm, R.id.contentTextView));
        // The left button is enabled because publish(false) makes the update optional.
        assertTrue(confirm.getDialog().findViewById(R.id.leftTextView).isEnabled());

        confirm.getDialog().findViewById(R.id.rightTextView).performClick(); // update now
        DialogFragment progress = waitForDialog(settings, UpgradeProgressDialog.TAG);
        assertTrue(AppRunner.waitUntil(() -> "The update has been downloaded."
                .equals(text(progress, R.id.contentTextView)), 10000));
        AppRunner.render(settings, "upgrade-downloaded");
        // The download must land at APK_PATH with exactly the bytes that were served.
        assertArrayEquals(apk, Files.readAllBytes(new File(ApkDownloadTask.APK_PATH).toPath()));
        View install = progress.getDialog().findViewById(R.id.rightTextView);
        assertTrue(install.isEnabled());

        install.performClick();
        // Install starts an ACTION_VIEW intent typed as an Android package archive, whose data
        // path is the downloaded file.
        Intent intent = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(ApkDownloadTask.APK_PATH, intent.getData().getPath());
    }

    @Test
    public void forcedUpdateAtStartCannotBeDismissed() throws Exception {
        // With force true, starting the main screen alone leads to UpgradeActivity within 5 s,
        // without any visit to Settings.
        server.putFile(APK, new byte[1000]);
        publish(true);
        AppRunner.start(MainActivity.class);
        Activity upgrade = AppRunner.follow(UpgradeActivity.class, 5000);
        DialogFragment confirm = waitForDialog(upgrade, UpgradeComfirmDialog.TAG);
        AppRunner.render(upgrade, "upgrade-forced");
        assertEquals("New version 1.3.0", text(confirm, R.id.titleTextView));
        assertEquals(30002, AccountSettings.get(upgrade, "key.application.version"));
        assertFalse(confirm.getDialog().findViewById(R.id.leftTextView).isEnabled());
        // Back on the confirm dialog is ignored: after idling, the dialog is still showing.
        confirm.getDialog().onBackPressed();
        AppRunner.idle();
        assertTrue(confirm.getDialog().isShowing());

        confirm.getDialog().findViewById(R.id.rightTextView).performClick();
        DialogFragment progress = waitForDialog(upgrade, UpgradeProgressDialog.TAG);
        assertFalse(progress.getDialog().findViewById(R.id.leftTextView).isEnabled());
        // The progress dialog also ignores back, and UpgradeActivity does not finish, so a forced
        // update cannot be left.
        progress.getDialog().onBackPressed();
        AppRunner.idle();
        assertTrue(progress.getDialog().isShowing());
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void failedDownloadShowsItsError() throws Exception {
        publish(false); // no APK at the address
        Activity settings = AppRunner.start(SettingActivity.class);
        AppRunner.withTag(settings, 553).performClick();
        waitForDialog(settings, UpgradeComfirmDialog.TAG).getDialog()
                .findViewById(R.id.rightTextView).performClick();
        DialogFragment progress = waitForDialog(settings, UpgradeProgressDialog.TAG);
        // The stub host has no file at APK, so the download ends with the not-found message.
        assertTrue(AppRunner.waitUntil(() -> "The update file was not found."
                .equals(text(progress, R.id.contentTextView)), 5000));
        // On failure the right button reads Back; pressing it removes the progress fragment.
        TextView back = (TextView) progress.getDialog().findViewById(R.id.rightTextView);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        AppRunner.idle();
        assertNull(dialog(settings, UpgradeProgressDialog.TAG));
    }

    @Test
    public void noNewerVersionSaysSo() {
        // No publish() here, so the check finds nothing newer: a toast, no dialog and a hidden
        // badge.
        Activity settings = AppRunner.start(SettingActivity.class);
        AppRunner.withTag(settings, 553).performClick();
        assertTrue(AppRunner.waitUntil(() -> "You have the latest version."
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(dialog(settings, UpgradeComfirmDialog.TAG));
        assertEquals(View.GONE, settings.findViewById(R.id.newImageView).getVisibility());
    }

    @Test
    public void missingVersionFileShowsErrorAndClearsBadge() {
        publish(false);
        // Storing the code first makes the badge visible at start, which shows that the badge
        // follows this stored value.
        AccountSettings.put(RuntimeEnvironment.getApplication(), "key.application.version", 30002);
        Activity settings = AppRunner.start(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.newImageView).getVisibility());
        // With no version document the check fails; only the presence of a toast is checked, not
        // its text.
        server.getStore().setVersion((JsonObject) null);
        AppRunner.withTag(settings, 553).performClick();
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(View.GONE, settings.findViewById(R.id.newImageView).getVisibility());
        // The failed check resets the stored code to -1 and hides the badge.
        assertEquals(-1, AccountSettings.get(settings, "key.application.version"));
        assertNull(dialog(settings, UpgradeComfirmDialog.TAG));
    }
}
