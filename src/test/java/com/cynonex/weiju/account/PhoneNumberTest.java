/*
 * Tests phone-number changes, linking a number to an account without one, and unlinking WeChat,
 * all against StubServer's store. openDetailsRow reaches the account screen and clicks a row;
 * linkNumber walks three successive RegisterActivity screens and reads each verification code
 * straight from the server's verifyCodes records. Each test signs in itself, because unlinksWechat
 * must edit the account before signing in. The checks compare the server's account record with
 * what AccountSettings or the screen shows.
 */
package com.cynonex.weiju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.google.gson.JsonObject;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.account.ChangePhonenumberActivity;
import com.cynonex.weiju.ui.account.LinkedAccountActivity;
import com.cynonex.weiju.ui.account.RegisterActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account's phone number (change, link) and its linked WeChat/QQ accounts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    /**
     * Gives the tests direct access to the store, both to change seed records and to check them
     * afterwards.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // No sign-in here: the order of editing the store and signing in differs between tests.
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The row with id tag is taken to sit at position tag - 1, so ids 4 and 5 are clicked at
     * positions 3 and 4.
     */
    private Activity openDetailsRow(int tag) {
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 1).performClick();
        Activity details = AppRunner.follow(AccountDetailsActivity.class, 5000);
        ((ListView) details.findViewById(R.id.listview)).performItemClick(null, tag - 1, tag);
        return details;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The register steps with cmd 2: new number, the code the server sent, the password twice. */
    private void linkNumber(String phone, String password) {
        // Each register step is a new RegisterActivity, so follow waits for the next one after
        // each click.
        Activity step = AppRunner.follow(RegisterActivity.class, 5000);
        type(step, R.id.phoneEditText, phone);
        step.findViewById(R.id.nextButton).performClick();
        Activity verification = AppRunner.follow(RegisterActivity.class, 5000);
        // The screen has the code once the countdown of its code button runs.
        assertTrue(AppRunner.waitUntil(() -> ((TextView) verification.findViewById(
                R.id.verificationButton)).getText().toString().startsWith("Resend"), 5000));
        // The server keeps the code it sent per phone; typing it in stands in for reading the SMS.
        type(verification, R.id.verificationEditText,
                server.getStore().find("verifyCodes", "phone", phone).get("code").getAsString());
        verification.findViewById(R.id.nextButton).performClick();
        Activity passwords = AppRunner.follow(RegisterActivity.class, 5000);
        type(passwords, R.id.passwordEditText1, password);
        type(passwords, R.id.passwordEditText2, password);
        passwords.findViewById(R.id.submitButton).performClick();
        // The flow is over once the account screen is in front again.
        AppRunner.follow(AccountDetailsActivity.class, 5000);
    }

    @Test
    public void changesPhoneNumber() {
        AppRunner.signIn("13800000001", "123456");
        // Row id 4 is clicked; changing the number first asks for the current password.
        openDetailsRow(4);
        Activity change = AppRunner.follow(ChangePhonenumberActivity.class, 5000);
        type(change, R.id.passwordEditText, "123456");
        change.findViewById(R.id.nextButton).performClick();
        linkNumber("13900000009", "123456");

        // The toast confirms the number was saved.
        assertEquals("The phone number has been saved.", ShadowToast.getTextOfLatestToast());
        // The account is looked up by its key, which is still built from the old number, since its
        // phone field has changed.
        assertEquals("13900000009", server.getStore().find("accounts", "accountKey", "a13800000001")
                .get("phone").getAsString());
        // The app's own copy of the account must carry the new number too.
        assertEquals("13900000009",
                AccountSettings.getAccount(RuntimeEnvironment.getApplication()).getPhoneNumber());
    }

    @Test
    public void linksPhoneNumberToAccountWithout() {
        AppRunner.signIn("13800000003", "111111");
        // With the phone field gone, the account screen shows the number as not linked.
        server.getStore().findAccount("13800000003").remove("phone"); // e.g. a WeChat account
        Activity details = openDetailsRow(4);
        assertTrue(AppRunner.texts(details).contains("Not linked"));
        // Linking sets a password along with the number, so both are checked on the record.
        linkNumber("13900000008", "abcdef");

        JsonObject account = server.getStore().find("accounts", "accountKey", "a13800000003");
        assertEquals("13900000008", account.get("phone").getAsString());
        assertEquals("abcdef", account.get("password").getAsString());
    }

    @Test
    public void unlinksWechat() {
        // The WeChat link is set before signing in, so the signed-in account already carries it.
        server.getStore().findAccount("13800000001").addProperty("wxGuid", "wx-0001");
        AppRunner.signIn("13800000001", "123456");
        openDetailsRow(5);
        Activity linked = AppRunner.follow(LinkedAccountActivity.class, 5000);
        assertEquals("Linked", ((TextView) linked.findViewById(R.id.wechatTextView)).getText().toString());
        assertEquals("Not linked", ((TextView) linked.findViewById(R.id.qqTextView)).getText().toString());
        // The unlink asks for confirmation; its right text view confirms.
        linked.findViewById(R.id.wechatButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();

        // The label changes only after the server answers, so the test polls for up to 5 seconds.
        assertTrue(AppRunner.waitUntil(() -> "Not linked".equals(
                ((TextView) linked.findViewById(R.id.wechatTextView)).getText().toString()), 5000));
        // Unlinking leaves the field in place with an empty string rather than removing it.
        assertEquals("", server.getStore().findAccount("13800000001").get("wxGuid").getAsString());
    }
}
