/*
 * Drives the phone-number log-in from the entrance screen against a StubServer started fresh for
 * each test. The helper openLogin opens the log-in screen, fills both fields and presses log-in
 * without waiting for any reply, so each test decides what to wait for. The tests cover three
 * outcomes. A correct password finishes both screens and opens MainActivity with the account
 * stored. A wrong password leaves a server toast and no account. Empty fields are refused on the
 * spot.
 */
package com.cynonex.weiju.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.account.LoginPhonenumberActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log-in with phone number and password from the entrance screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity entrance;

    @Before
    public void setUp() {
        StubServer.start();
        entrance = AppRunner.start(EntranceActivity.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens log-in from the entrance screen, fills in the fields and logs in. */
    static Activity openLogin(Activity entrance, String phone, String password) {
        // Static and package-visible so StartJobsTest reuses it. It presses log-in even with empty
        // fields, which the refusal test relies on. After the click the follow waits up to 2000 ms
        // for the log-in screen to start.
        AppRunner.withTag(entrance, 513).performClick();
        Activity login = AppRunner.follow(LoginPhonenumberActivity.class, 2000);
        ((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        AppRunner.withTag(login, 277).performClick();
        return login;
    }

    @Test
    public void logInOpensMainScreen() {
        Activity login = openLogin(entrance, "13800000001", "123456");
        // After a successful log-in, the log-in screen and the entrance screen behind it are both
        // expected to be finishing.
        AppRunner.deliver(entrance, 5000);
        assertTrue(login.isFinishing());
        assertTrue(entrance.isFinishing());
        Activity main = AppRunner.follow(MainActivity.class, 2000);
        // follow waited for the main screen's account sync (3866), which stores the apartment.
        assertTrue(WeijuApplication.getInstance().isLoggedIn());
        assertEquals("13800000001", AccountSettings.getAccount(main).getPhoneNumber());
    }

    @Test
    public void wrongPasswordShowsServersError() {
        Activity login = openLogin(entrance, "13800000001", "999999");
        // The wrong password is rejected by the server, so the toast appears only after the
        // asynchronous reply. The test polls up to 5000 ms.
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed log-in must leave no account stored, and the log-in screen stays open for
        // another try.
        assertNull(AccountSettings.getAccount(login));
    }

    @Test
    public void emptyFieldIsRefused() {
        Activity login = openLogin(entrance, "13800000001", "");
        // Read straight after the click with no wait, so the empty-password refusal happens on the
        // click itself, before any request.
        assertEquals("Enter your password.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phoneEditText)).setText("");
        // Now both fields are empty, and the toast names the phone number. This shows the phone
        // field is checked before the password.
        AppRunner.withTag(login, 277).performClick();
        assertEquals("Enter your phone number.", ShadowToast.getTextOfLatestToast());
        // The 300 ms settle gives any late start a chance to happen before nextStarted is checked
        // to be null.
        AppRunner.settle(300);
        assertFalse(login.isFinishing());
        assertNull(AppRunner.nextStarted());
    }
}
