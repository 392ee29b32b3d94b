/*
 * Binds a door device to the signed-in account through ApartmentAddActivity against StubServer's
 * store. Devices are bound by typing a device code into the add screen, started from the drawer's
 * menu grid, from the empty-apartment prompt, or directly. Each test checks the server's
 * apartments for the account; two also deliver the add screen's result to MainActivity and wait
 * for the new apartment to appear. refusedBindOffersRetry takes a device offline to make the bind
 * fail, then brings it back before retrying through BindFailedDialog.
 */
package com.cynonex.weiju.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.apartment.ApartmentQrcodeActivity;
import com.cynonex.weiju.ui.dialog.BindFailedDialog;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Binding an apartment's door device, from the drawer and from the empty-apartment prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApartmentAddTest {

    /**
     * Lets tests both check bindings and change device records the server answers from.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * True when any apartment of the account has the device code.
     */
    private boolean bound(String accountKey, String deviceId) {
        List<JsonObject> apartments = server.getStore().apartmentsOf(accountKey);
        return apartments.stream().anyMatch(a -> deviceId.equals(a.get("deviceId").getAsString()));
    }

    /**
     * Types the code and clicks the view tagged 277 to send it.
     */
    private static void bind(Activity add, String deviceId) {
        ((EditText) add.findViewById(R.id.deviceEditText)).setText(deviceId);
        AppRunner.withTag(add, 277).performClick();
    }

    @Test
    public void bindsTypedDeviceFromDrawer() throws Exception {
        AppRunner.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) AppRunner.start(MainActivity.class);
        ((GridView) main.findViewById(R.id.menuItemGridView)).performItemClick(null, 0, 0);
        Activity add = AppRunner.follow(ApartmentAddActivity.class, 5000);
        bind(add, "D2502");
        // The add screen finishes only once the server has bound the device.
        assertTrue(AppRunner.waitUntil(add::isFinishing, 5000));
        assertEquals("The apartment has been added.", ShadowToast.getTextOfLatestToast());
        assertTrue(bound("a13800000001", "D2502"));
        // Returns the add screen's result to the main screen, which then shows the new apartment.
        AppRunner.deliverResult(add, main);
        // The bound apartment is the current one now, and My QR code shows its code.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains("Building 2, Room 502"), 5000));
        // The view tagged 2 opens the QR code screen, whose code must name the new device.
        AppRunner.withTag(main, 2).performClick();
        assertEquals("weiju://device/D2502", ApartmentQrcodeTest.shownCode(
                AppRunner.follow(ApartmentQrcodeActivity.class, 5000)));
    }

    @Test
    public void bindsFromEmptyApartmentPrompt() {
        // This account has no apartment, so asking for the QR code shows a prompt instead of the
        // code.
        AppRunner.signIn("13800000003", "111111");
        MainActivity main = (MainActivity) AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 2).performClick(); // the drawer's QR code needs an apartment
        // Confirming the prompt opens the add screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();
        Activity add = AppRunner.follow(ApartmentAddActivity.class, 5000);
        bind(add, "D1001");
        assertTrue(AppRunner.waitUntil(add::isFinishing, 5000));
        assertTrue(bound("a13800000003", "D1001"));
        AppRunner.deliverResult(add, main);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains("Building 1, Room 101"), 5000));
    }

    @Test
    public void refusedBindOffersRetry() {
        AppRunner.signIn("13800000001", "123456");
        Activity add = AppRunner.start(ApartmentAddActivity.class);
        // The test edits the store's device record in place; taking it offline makes the next bind
        // fail.
        JsonObject device = server.getStore().find("devices", "deviceId", "D2502");
        device.addProperty("online", false);
        bind(add, "D2502");
        assertTrue(AppRunner.waitUntil(() -> ((ApartmentAddActivity) add).getSupportFragmentManager()
                .findFragmentByTag(BindFailedDialog.TAG) != null, 5000));
        BindFailedDialog dialog = (BindFailedDialog) ((ApartmentAddActivity) add)
                .getSupportFragmentManager().findFragmentByTag(BindFailedDialog.TAG);
        // Back online before the retry, so the retry succeeds.
        device.addProperty("online", true);
        // The dialog's first text is its message.
        assertEquals("The apartment could not be bound.",
                AppRunner.texts(dialog.getDialog().getWindow().getDecorView()).get(0));
        // The dialog's view tagged 262 retries with the same device, without typing the code
        // again.
        dialog.getDialog().getWindow().getDecorView().findViewWithTag(262).performClick();
        assertTrue(AppRunner.waitUntil(add::isFinishing, 5000));
        assertTrue(bound("a13800000001", "D2502"));
    }

    @Test
    public void unknownDeviceIsRefused() {
        AppRunner.signIn("13800000001", "123456");
        Activity add = AppRunner.start(ApartmentAddActivity.class);
        // No device has this code, so the server refuses it and the screen shows a toast.
        bind(add, "D9999");
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertEquals("The device code is not valid.", ShadowToast.getTextOfLatestToast());
    }
}
