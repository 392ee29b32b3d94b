/*
 * Logs in by SMS code from the entrance screen against StubServer, for a number that already has
 * an account. logInWithCode enters the number in the register flow, accepts the dialog that offers
 * log-in, asks for a code and types either the one the server stored or one sure to differ. The
 * entrance activity is kept from setUp so the login result can be delivered back to it, after
 * which the main screen must hold the account's key and token.
 */
package com.cynonex.weiju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.account.LoginVerificationActivity;
import com.cynonex.weiju.ui.account.RegisterActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log-in by SMS code: registering a number that has an account offers it, and the code the
 * server sends to the phone logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    /**
     * A seeded number with an account; its key is "a13800000002".
     */
    private static final String PHONE = "13800000002";

    private StubServer server;
    /**
     * Kept from setUp so the login's result can be delivered back to it.
     */
    private Activity entrance;

    @Before
    public void setUp() {
        server = StubServer.start();
        entrance = AppRunner.start(EntranceActivity.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Returns null while no code has been stored for the number.
     */
    private String sentCode() {
        JsonObject record = server.getStore().find("verifyCodes", "phone", PHONE);
        return record == null ? null : record.get("code").getAsString();
    }

    /** Register with the number, accept the offer, ask for a code and type it. */
    private Activity logInWithCode(boolean rightCode) {
        // The entrance's view tagged 512 starts the register flow.
        AppRunner.withTag(entrance, 512).performClick();
        Activity phoneStep = AppRunner.follow(RegisterActivity.class, 2000);
        ((EditText) phoneStep.findViewById(R.id.phoneEditText)).setText(PHONE);
        AppRunner.withTag(phoneStep, 280).performClick();
        AppRunner.follow(RegisterActivity.class, 2000);
        // The offer appears only after the server answers about the number, so the test polls for
        // a dialog.
        assertTrue(AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();

        // Accepting the offer opens the SMS log-in screen with the number already filled in.
        Activity login = AppRunner.follow(LoginVerificationActivity.class, 2000);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.phoneEditText)).getText().toString());
        // The code from before the request is kept, so the wait below sees a newly sent code and
        // not an older one.
        String before = sentCode();
        AppRunner.withTag(login, 281).performClick();
        assertTrue(AppRunner.waitUntil(() -> sentCode() != null && !sentCode().equals(before)
                && !login.findViewById(R.id.verificationButton).isEnabled(), 5000));
        // For a wrong code, "000000" is typed unless that is the sent code, in which case "111111"
        // is; for example a sent "000000" gives "111111", so the typed code never matches.
        String code = rightCode ? sentCode() : sentCode().equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.verificationEditText)).setText(code);
        // The view tagged 277 sends the code.
        AppRunner.withTag(login, 277).performClick();
        return login;
    }

    @Test
    public void logsInByCodeWhenNumberIsRegistered() {
        logInWithCode(true);
        // Returns the log-in result to the entrance screen within 5 seconds, which then moves on
        // to the main screen.
        AppRunner.deliver(entrance, 5000);
        Activity main = AppRunner.follow(MainActivity.class, 2000);
        assertEquals("a13800000002", AccountSettings.getAccount(main).getAccountKey());
        // The token the app keeps must be the one the server holds for the account.
        assertEquals(server.getStore().findAccount(PHONE).get("token").getAsString(),
                AccountSettings.getAccount(main).getToken());
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity login = logInWithCode(false);
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        // The refusal shows as a toast and leaves the log-in screen open for another try.
        assertEquals("The data is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
