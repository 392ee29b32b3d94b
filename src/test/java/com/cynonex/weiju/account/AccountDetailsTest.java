/*
 * Drives the account screen under Robolectric against StubServer, reached by signing in a seeded
 * account, starting MainActivity and clicking its view tagged 1. editsNickname changes the name
 * through TextInputDialog, then checks both the screen title and the nickname the server stored.
 * changesAndViewsPortrait picks a picture from a DeviceMedia store, waits for the upload, checks
 * the server's stored file byte for byte, then opens the portrait for viewing. setUp starts the
 * server and signs in before each test; tearDown stops the server.
 */
package com.cynonex.weiju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.DeviceMedia;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.dialog.TextInputDialog;
import com.cynonex.weiju.ui.image.ImageActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSingleSelectedActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The account screen's jobs, opened from the main screen's drawer header. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDetailsTest {

    /**
     * The handle StubServer.start returns; tests read its store to see what the app's requests
     * changed.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Signing in before any activity starts means the screens open with this account.
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Waits up to 5 seconds for the account screen that the click on the view tagged 1 starts.
     */
    private AccountDetailsActivity openDetails() {
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 1).performClick();
        return (AccountDetailsActivity) AppRunner.follow(AccountDetailsActivity.class, 5000);
    }

    /**
     * Matches the row by its item id, not its position, so a row keeps working wherever the list
     * places it; the id is also passed as the click's id, and a missing id fails the test with
     * AssertionError.
     */
    private static void clickRow(AccountDetailsActivity details, int tag) {
        ListView list = (ListView) details.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == tag) {
                list.performItemClick(null, i, tag);
                return;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    @Test
    public void editsNickname() {
        AccountDetailsActivity details = openDetails();
        // The screen's texts are passed as the message, so a failure shows what the screen held.
        assertTrue(AppRunner.texts(details).toString(), AppRunner.texts(details).contains("Demo"));
        assertTrue(AppRunner.texts(details).contains("Sunny Garden"));
        assertTrue(AppRunner.texts(details).contains("Building 1, Room 101"));

        // Row id 1 opens the nickname dialog; idle lets queued work run so the fragment is added
        // before findFragmentByTag looks it up.
        clickRow(details, 1);
        AppRunner.idle();
        TextInputDialog dialog = (TextInputDialog) details.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialog.TAG);
        EditText input = (EditText) dialog.getDialog().findViewById(R.id.pwEditText);
        TextView ok = (TextView) dialog.getDialog().findViewById(R.id.rightTextView);
        input.setText("");
        // With no text the OK view stays disabled, so an empty nickname cannot be sent.
        assertFalse(ok.isEnabled());
        input.setText("Dana");
        // Inserting at index 2 would give "Da/na"; the input drops the slash.
        input.getText().insert(2, "/"); // a typed "/" is taken out, the rest stays
        assertEquals("Dana", input.getText().toString());
        ok.performClick();
        // The title changes only after the server answers, so the test polls for up to 5 seconds.
        assertTrue(AppRunner.waitUntil(() -> "Dana".equals(
                ((TextView) details.findViewById(R.id.titleTextView)).getText().toString()), 5000));
        // The server's record is looked up by phone number and must now hold the new nickname.
        assertEquals("Dana", server.getStore().findAccount("13800000001").get("nickname").getAsString());
    }

    @Test
    public void changesAndViewsPortrait() throws Exception {
        // External storage is reported mounted, so the public Pictures folder can be used and
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers DeviceMedia as the "media" provider the picker queries and writes a 64 by 48
        // red PNG into it.
        File picture = DeviceMedia.install().addPicture(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "me.png", Color.RED);

        AccountDetailsActivity details = openDetails();
        // Popup position 0 starts the single-picture album picker.
        choosePortraitAction(details, 0);
        Activity album = AppRunner.follow(AlbumSingleSelectedActivity.class, 5000);
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        // The album fills in asynchronously, so the test polls for the expected count.
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 2, 5000)); // camera, picture
        // Position 1 is the picture, since position 0 is the camera entry.
        grid.performItemClick(null, 1, 1);
        // Hands the album's result back to the account screen, as a finished activity's result
        // would be.
        AppRunner.deliverResult(album, details);
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick(); // confirm

        // The app stores the portrait once the server has answered.
        assertTrue(AppRunner.waitUntil(() -> server.getStore().findAccount("13800000001").has("avatar")
                && !TextUtils.isEmpty(AccountSettings.getAccount(details).getPortrait()), 10000));
        // The server stores the portrait as a URL; its path after "/files/" names the stored file.
        String portrait = server.getStore().findAccount("13800000001").get("avatar").getAsString();
        // For example ".../files/account/portrait/p.png" gives the key "account/portrait/p.png",
        // which is resolved under StubServer.getFilesDir().
        String key = portrait.substring(portrait.indexOf("/files/") + "/files/".length());
        assertTrue(portrait, key.startsWith("account/portrait/"));
        // Equal bytes show the upload carried the chosen picture unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(StubServer.getFilesDir(), key).toPath())));

        // Popup position 1 asks to view the current portrait, which starts an activity instead of
        // a picker.
        choosePortraitAction(details, 1);
        Intent image = AppRunner.nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The viewer gets the same URL the server stored.
        assertEquals(portrait, image.getStringExtra("com.cynonex.weiju.url"));
    }

    /**
     * Clicks the view tagged 275, then picks a row by position from the popup that click opened;
     * idle runs the work the choice queued.
     */
    private static void choosePortraitAction(AccountDetailsActivity details, int position) {
        AppRunner.withTag(details, 275).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, position, position);
        AppRunner.idle();
    }
}
