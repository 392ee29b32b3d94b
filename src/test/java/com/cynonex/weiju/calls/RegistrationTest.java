/*
 * Checks the SIP account a signed-in session sets up. The core's default proxy config carries the
 * stub server's user name and domain, exactly one account is stored, and the settings screen
 * reports Connected. With the network removed, a retry takes the status through Connecting… to
 * Connection failed. Logging out through the account details screen must leave the account
 * unregistered and gone from both the core and the preferences.
 */
package com.cynonex.weiju.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.voip.VoipPreferences;
import com.cynonex.voip.core.CynonexVoipCore.RegistrationState;
import com.cynonex.voip.core.CynonexVoipProxyConfig;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.SettingActivity;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.voip.CallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The apartment's SIP account: registered after log-in, shown in the settings, gone at log-out. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The main screen's activity, taken from the signed-in controller; both tests start navigating
     * from it.
     */
    private Activity main;

    @Before
    public void setUp() {
        StubServer.start();
        main = CallSteps.signedInMain().get();
    }

    @After
    public void tearDown() {
        CallSteps.closeCallScreens();
        StubServer.stop();
    }

    /**
     * Read anew on each call, so every assertion sees the manager's current state.
     */
    private static RegistrationState state() {
        return CallManager.getInstance().getRegistrationState();
    }

    @Test
    public void registersAfterLogInAndTheSettingsShowIt() {
        CynonexVoipProxyConfig account = CallSteps.core().getDefaultProxyConfig();
        assertEquals("1001", account.getUserName());
        assertEquals("www.server.example", account.getDomain());
        // Exactly one stored account, so a second registration of the same apartment would show
        // here as two.
        assertEquals(1, VoipPreferences.getInstance().getAccountCount());

        GridView menu = (GridView) main.findViewById(R.id.menuItemGridView);
        // Finds the settings cell by its icon, not its position, so another menu order does not
        // break the test.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getIconID() == R.drawable.ic_menu_setting) {
                menu.performItemClick(null, i, i);
            }
        }
        Activity settings = AppRunner.follow(SettingActivity.class, 5000);
        TextView status = (TextView) settings.findViewById(R.id.statusContent);
        assertEquals("Connected", status.getText().toString());

        // without a network the registrar cannot be reached
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow connectivity manager reports no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // Clicks the view tagged 545 in settings; the status must change to Connecting… at once
        // and to Connection failed within 5000 ms.
        AppRunner.withTag(settings, 545).performClick();
        AppRunner.idle();
        assertEquals("Connecting…", status.getText().toString());
        assertTrue(AppRunner.waitUntil(() -> "Connection failed".equals(status.getText().toString()), 5000));
        assertEquals(RegistrationState.RegistrationFailed, state());
    }

    @Test
    public void logOutUnregisters() {
        // The view tagged 1 on the main screen leads to the account details screen.
        AppRunner.withTag(main, 1).performClick();
        Activity details = AppRunner.follow(AccountDetailsActivity.class, 5000);
        ListView rows = (ListView) details.findViewById(R.id.listview);
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicks the row whose item id is 8, passing 8 as its id; that row raises the
            // confirmation dialog below.
            if (rows.getItemIdAtPosition(i) == 8) {
                rows.performItemClick(null, i, 8);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick(); // confirm
        // Log-out ends on the entrance screen; idling lets the follow-up work finish before the
        // state is checked.
        AppRunner.follow(EntranceActivity.class, 5000);
        AppRunner.idle();
        assertEquals(RegistrationState.RegistrationNone, state());
        assertNull(CallSteps.core().getDefaultProxyConfig());
        assertEquals(0, VoipPreferences.getInstance().getAccountCount());
    }
}
