/*
 * Robolectric tests of the signed-in account's apartment list, run against a StubServer. setUp
 * stores a second apartment (device D2502) for account a13800000001 before signing in, so the list
 * the app fetches holds two rows. openList walks from the main screen through account details to
 * the apartment list and waits for both rows. rowOf then finds a row by its visible text, so the
 * tests don't depend on row order. Each test acts on a row, then checks both the app's saved state
 * and the server's store, and tearDown stops the server after every test.
 */
package com.cynonex.weiju.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.net.response.config.WavesInfo;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.apartment.ApartmentListActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The account's apartments: listed from the server, switched, unbound. */
@RunWith(RobolectricTestRunner.class)
public class ApartmentListTest {

    /**
     * openList sets main and list as side effects, so rowOf and the tests can only use them after
     * openList has run.
     */
    private StubServer server;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Account 13800000001 is bound to a second apartment too.
        JsonObject second = new JsonObject();
        // This key links the record to the signed-in account; unbindsAfterConfirm queries
        // apartmentsOf with the same key.
        second.addProperty("accountKey", "a13800000001");
        second.addProperty("apartmentId", "2502");
        second.addProperty("deviceId", "D2502");
        second.addProperty("name", "Building 2, Room 502");
        second.addProperty("communityId", "C01");
        second.addProperty("community", "Sunny Garden");
        second.addProperty("address", "1 Garden Road, Building 2, Room 502");
        second.addProperty("role", 1);
        // The record is stored before signIn and before any screen opens, so the app's first
        // apartment request already returns two apartments.
        server.getStore().addRecord("apartments", second);
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Returns the apartment list screen and keeps main and list in fields for the other helpers.
     */
    private Activity openList() {
        main = (MainActivity) AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 1).performClick();
        // Each follow waits up to 5000 ms for the named activity to be started and fails the test
        // otherwise.
        Activity details = AppRunner.follow(AccountDetailsActivity.class, 5000);
        ((ListView) details.findViewById(R.id.listview)).performItemClick(null, 2, 3);
        Activity apartments = AppRunner.follow(ApartmentListActivity.class, 5000);
        list = (ListView) apartments.findViewById(R.id.listview);
        // The test fails if the list doesn't reach two rows (apartment 1001 and the added 2502)
        // within 5 s.
        assertTrue(AppRunner.waitUntil(() -> list.getCount() == 2, 5000));
        return apartments;
    }

    /**
     * Builds each row's view through the adapter and searches that row's texts. Returns -1 when no
     * row shows the name, which unbindsAfterConfirm uses to prove the row is gone.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (AppRunner.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void switchesCurrentApartment() throws Exception {
        Activity apartments = openList();
        // The one-key URL is saved before the switch so the later assertNotEquals can show that it
        // changed.
        String oneKey = ServerConfigLoader.getWavesInfo(main).getOneKeyConfigUrl();
        List<String> first = AppRunner.texts(list.getAdapter().getView(rowOf("Building 1, Room 101"), null, list));
        // Passing the row's texts as the message shows what the row held if "Current" is missing.
        assertTrue(first.toString(), first.contains("Current"));

        list.performItemClick(null, rowOf("Building 2, Room 502"), 0);
        assertTrue(AppRunner.waitUntil(() -> "D2502".equals(
                AccountSettings.getCurrentApartment(apartments).getDeviceId()), 5000));
        // The switch is also stored on the server, as the account's currentDeviceId.
        assertEquals("D2502", server.getStore().findAccount("13800000001").get("currentDeviceId").getAsString());
        // The main screen loads the apartment's data.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains("Building 2, Room 502"), 5000));
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(list.getAdapter()
                .getView(rowOf("Building 2, Room 502"), null, list)).contains("Current"), 5000));
        // The sound key now names this apartment's door, and the server serves what it names.
        WavesInfo waves = ServerConfigLoader.getWavesInfo(main);
        // After the switch the URL differs from the one saved before it.
        assertNotEquals(oneKey, waves.getOneKeyConfigUrl());
        assertTrue(AppRunner.fetch(waves.getOneKeyConfigUrl()).contains("\"deviceId\":\"D2502\""));
        // "RIFF" is the opening tag of a RIFF container such as WAV, so the URL serves a sound
        // file.
        assertTrue(AppRunner.fetch(waves.getOneKeyUrl()).startsWith("RIFF"));
    }

    @Test
    public void unbindsAfterConfirm() {
        openList();
        int row = rowOf("Building 2, Room 502");
        // Calls the long-click listener directly, passing the row as both position and id. This
        // opens the confirm dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // The confirming button is the rightTextView of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();
        // Waits for the list to shrink from two rows to one.
        assertTrue(AppRunner.waitUntil(() -> list.getCount() == 1, 5000));
        // The server's store no longer links D2502 to the account.
        assertFalse(server.getStore().apartmentsOf("a13800000001").stream()
                .anyMatch(a -> "D2502".equals(a.get("deviceId").getAsString())));
        assertEquals(-1, rowOf("Building 2, Room 502"));
    }
}
