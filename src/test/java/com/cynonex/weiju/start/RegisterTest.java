/*
 * Walks through registration: phone number, then the verification code, then the password, each
 * step shown by its own RegisterActivity that the tests follow in turn. The test reads the code it
 * must type from the StubServer's store, from the "verifyCodes" record for PHONE, instead of
 * getting it from the screen. The server's CheckPhoneRequest can be made to fail, to check that
 * the code can be asked for again. A full run checks that the server stored the account with the
 * password typed and that the app holds the phone number and a session token.
 */
package com.cynonex.weiju.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.account.RegisterActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration from the entrance screen: phone number, the verification code the server issues
 * for it, the password; then the new account is logged in on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static final String PHONE = "13900000009";

    private StubServer server;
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

    /** Phone number step, then the code step once the server has issued the code. */
    private Activity openVerification() {
        AppRunner.withTag(entrance, 512).performClick();
        Activity phoneStep = AppRunner.follow(RegisterActivity.class, 2000);
        ((EditText) phoneStep.findViewById(R.id.phoneEditText)).setText(PHONE);
        // With a phone number filled in, the view tagged 280 must already be enabled before it is
        // clicked.
        assertTrue(AppRunner.withTag(phoneStep, 280).isEnabled());
        AppRunner.withTag(phoneStep, 280).performClick();
        // The code step is a new RegisterActivity, so follow looks for the next start of that
        // class, not the phone step.
        Activity codeStep = AppRunner.follow(RegisterActivity.class, 2000);
        // The code has come back when the resend button counts down.
        TextView resend = (TextView) codeStep.findViewById(R.id.verificationButton);
        assertTrue(AppRunner.waitUntil(() -> resend.getText().toString().startsWith("Resend"), 5000));
        return codeStep;
    }

    private String issuedCode() {
        // Looks up the record the server saved for PHONE in "verifyCodes" and returns its "code"
        // value. It returns null when no record exists, for example when no code was issued.
        JsonObject record = server.getStore().find("verifyCodes", "phone", PHONE);
        return record == null ? null : record.get("code").getAsString();
    }

    private static void enterCode(Activity codeStep, String code) {
        ((EditText) codeStep.findViewById(R.id.verificationEditText)).setText(code);
        // The same tag, 280, is used on the code step; it must be enabled once a code is typed.
        assertTrue(AppRunner.withTag(codeStep, 280).isEnabled());
        AppRunner.withTag(codeStep, 280).performClick();
    }

    private static void enterPasswords(Activity passwordStep, String password) {
        ((EditText) passwordStep.findViewById(R.id.passwordEditText1)).setText(password);
        ((EditText) passwordStep.findViewById(R.id.passwordEditText2)).setText(password);
    }

    @Test
    public void registerLogsInOnMainScreen() {
        Activity codeStep = openVerification();
        enterCode(codeStep, issuedCode());
        // The password step is a third RegisterActivity. The follow only finds it if the code was
        // accepted.
        Activity passwordStep = AppRunner.follow(RegisterActivity.class, 2000);
        enterPasswords(passwordStep, "secret7");
        AppRunner.withTag(passwordStep, 277).performClick();
        AppRunner.deliver(entrance, 5000);
        Activity main = AppRunner.follow(MainActivity.class, 2000);
        // The server store must now hold an account for PHONE.
        JsonObject account = server.getStore().findAccount(PHONE);
        assertNotNull(account);
        // The store keeps the password exactly as typed, "secret7".
        assertEquals("secret7", account.get("password").getAsString());
        assertEquals(PHONE, AccountSettings.getAccount(main).getPhoneNumber());
        assertNotNull(AccountSettings.getSessionToken(main));
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity codeStep = openVerification();
        // Picks a six-digit code that is surely not the issued one. If the issued code is
        // "000000", it uses "111111"; otherwise it uses "000000".
        String wrong = issuedCode().equals("000000") ? "111111" : "000000";
        enterCode(codeStep, wrong);
        assertEquals("The verification code is wrong.", ShadowToast.getTextOfLatestToast());
        // The refusal is a toast on the code step, with no further screen started.
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void failedCodeRequestCanBeAskedAgain() {
        // Every CheckPhoneRequest now fails with code "1003", so no code is issued and the resend
        // countdown that openVerification waits for is not used here.
        server.handle("CheckPhoneRequest", false, (body, session) -> {
            throw Answer.error("1003", "busy");
        });
        AppRunner.withTag(entrance, 512).performClick();
        Activity phoneStep = AppRunner.follow(RegisterActivity.class, 2000);
        ((EditText) phoneStep.findViewById(R.id.phoneEditText)).setText(PHONE);
        AppRunner.withTag(phoneStep, 280).performClick();
        Activity codeStep = AppRunner.follow(RegisterActivity.class, 2000);
        // After the failed request, the view tagged 281 must become enabled within 5000 ms. This
        // is how the test checks that the code can be asked for again.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(codeStep, 281).isEnabled(), 5000));
    }

    @Test
    public void shortPasswordIsRefused() {
        Activity codeStep = openVerification();
        enterCode(codeStep, issuedCode());
        Activity passwordStep = AppRunner.follow(RegisterActivity.class, 2000);
        enterPasswords(passwordStep, "12345");
        // Both password fields hold 5 characters ("12345"), and the button tagged 277 stays
        // disabled.
        assertFalse(AppRunner.withTag(passwordStep, 277).isEnabled());
        enterPasswords(passwordStep, "123456");
        // At 6 characters ("123456") in both fields, the same button becomes enabled.
        assertTrue(AppRunner.withTag(passwordStep, 277).isEnabled());
    }
}
