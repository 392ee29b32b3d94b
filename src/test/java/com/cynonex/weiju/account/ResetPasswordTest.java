/*
 * Changes the signed-in account's password from the account screen against StubServer.
 * openResetPassword reaches the reset screen through the account list, and submit types the old
 * and new password, clicking only when the button is enabled. changesPassword checks the store,
 * the toast, the settings file and that the session token still matches the account's;
 * refusesShortAndWrongOldPassword checks that a short password keeps the button disabled and that
 * a wrong old password leaves everything unchanged.
 */
package com.cynonex.weiju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.account.ResetPasswordActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the account screen: length rule, the old password checked. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Read after each change to see which password the server now holds.
     */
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
     * Starts from the main screen and its view tagged 1, as a user reaches the account screen.
     */
    private Activity openResetPassword() {
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 1).performClick();
        Activity details = AppRunner.follow(AccountDetailsActivity.class, 5000);
        ListView list = (ListView) details.findViewById(R.id.listview);
        // Position 5 holds the row with id 6.
        list.performItemClick(null, 5, 6); // change password
        return AppRunner.follow(ResetPasswordActivity.class, 5000);
    }

    /**
     * Returns false without clicking when the button is disabled, so the length rule is tested
     * through the button's state.
     */
    private static boolean submit(Activity reset, String oldPassword, String newPassword) {
        ((EditText) reset.findViewById(R.id.passwordEditText1)).setText(oldPassword);
        ((EditText) reset.findViewById(R.id.passwordEditText2)).setText(newPassword);
        if (!reset.findViewById(R.id.submitButton).isEnabled()) {
            return false;
        }
        reset.findViewById(R.id.submitButton).performClick();
        return true;
    }

    /**
     * The server's view of the password, independent of anything the app keeps.
     */
    private String storedPassword() {
        return server.getStore().findAccount("13800000001").get("password").getAsString();
    }

    @Test
    public void changesPassword() {
        Activity reset = openResetPassword();
        assertTrue(submit(reset, "123456", "abcdefg"));
        // The screen finishes only after the server accepts the change.
        assertTrue(AppRunner.waitUntil(reset::isFinishing, 5000));
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdefg", storedPassword());
        // The app's settings file does not keep the new password.
        assertFalse(reset.getSharedPreferences("weiju_settings", 0).getAll().toString().contains("abcdefg"));
        // The session goes on with the account's token.
        assertEquals(server.getStore().findAccount("13800000001").get("token").getAsString(),
                UserSession.getInstance().getToken());
    }

    @Test
    public void refusesShortAndWrongOldPassword() {
        Activity reset = openResetPassword();
        // A five-character password never enables the button, so no request is sent.
        assertFalse(submit(reset, "123456", "abc12")); // under password_min_length 6
        // The old password is wrong but the new one is long enough, so this request does reach the
        // server.
        assertTrue(submit(reset, "654321", "abcdefg"));
        // The answer comes asynchronously, so the test waits for any toast.
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        // The screen stays open after a refusal, and the stored password keeps its old value.
        assertFalse(reset.isFinishing());
        assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", storedPassword());
    }
}
