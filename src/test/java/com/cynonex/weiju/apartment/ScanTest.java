/*
 * Robolectric tests of QR code scanning, run against a StubServer with account 13800000001 signed
 * in. frame builds a synthetic NV21 preview image of a code. scan taps a screen's scan button,
 * feeds the frame to WeijuCaptureActivity.decodeFrame, waits for the capture screen to finish and
 * returns its result to the screen that opened it. The tests then check what each kind of code
 * does: unlock codes are stored on the server or refused, device codes switch or bind an
 * apartment, links open the in-app browser, and other text is shown as unknown.
 */
package com.cynonex.weiju.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.activity.WeijuCaptureActivity;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Scanning a QR code from the main screen's action bar (and on the add-apartment screen): the
 * camera hands the capture screen a preview frame showing the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The preview frame size. The code is drawn as a HEIGHT-wide square, centred across WIDTH.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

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

    /** A camera preview frame (NV21) showing the QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, HEIGHT, HEIGHT);
        // NV21 is a full-size Y (luma) plane followed by interleaved V/U at quarter resolution. At
        // 320 by 240 that is 76,800 + 38,400 = 115,200 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is the neutral chroma value, so the frame has no colour; the luma bytes are
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        // With a 240-wide code, left = (320 − 240) / 2 = 40, so the code covers columns 40 to 279.
        int left = (WIDTH - code.getWidth()) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Pixels outside the code's columns stay light. The && short-circuits, so code.get
                // is never called with a column outside the matrix.
                boolean dark = x >= left && x < left + code.getWidth() && code.get(x - left, y);
                // Only the luma plane is written: 0 for dark modules and 255 for light ones.
                nv21[y * WIDTH + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Taps the screen's scan button (258), shows the camera the code and returns the result. */
    private static void scan(Activity screen, String text) throws Exception {
        AppRunner.withTag(screen, 258).performClick();
        WeijuCaptureActivity capture =
                (WeijuCaptureActivity) AppRunner.follow(WeijuCaptureActivity.class, 5000);
        // decodeFrame returns true only if it found a code in the frame.
        assertTrue(capture.decodeFrame(frame(text), WIDTH, HEIGHT));
        assertTrue(AppRunner.waitUntil(capture::isFinishing, 2000));
        // Hands the capture screen's result back to the screen that opened it, where the code is
        // handled.
        AppRunner.deliverResult(capture, screen);
    }

    /**
     * Each call starts a new main screen.
     */
    private static Activity main() {
        return AppRunner.start(MainActivity.class);
    }

    @Test
    public void unlockCodeOpensDoor() throws Exception {
        scan(main(), "weiju://unlock/1001-8866");
        assertTrue(AppRunner.waitUntil(() -> "The door is open.".equals(
                ShadowToast.getTextOfLatestToast()), 5000));
        // The part of the code after the prefix is what the server stores as the unlock code.
        assertEquals("1001-8866", server.getStore().records("unlocks").get(0).get("code").getAsString());
    }

    @Test
    public void unlockCodeOfAnotherApartmentIsRefused() throws Exception {
        // The code names apartment 2502 while the current apartment is 1001, so it is refused and
        // no unlock is stored.
        scan(main(), "weiju://unlock/2502-5577");
        assertTrue(AppRunner.waitUntil(() -> "You may not open this door.".equals(
                ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.getStore().records("unlocks").isEmpty());
    }

    @Test
    public void deviceCodeLogsInToItsApartment() throws Exception {
        Activity main = main();
        scan(main, "weiju://device/D2502");
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains("Building 2, Room 502"), 5000));
        // A device code switches the account's current device on the server as well as on screen.
        assertEquals("D2502", server.getStore().findAccount("13800000001").get("currentDeviceId").getAsString());
    }

    @Test
    public void linkOpensBrowser() throws Exception {
        scan(main(), "https://www.example.com/news");
        Intent browser = AppRunner.nextStarted();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The URL goes in a bundle extra, not the intent's data.
        assertEquals("https://www.example.com/news", browser.getBundleExtra("com.cynonex.weiju.bundle")
                .getString("com.cynonex.weiju.browser.url"));
    }

    @Test
    public void otherCodeIsShownAsUnknown() throws Exception {
        scan(main(), "hello");
        // There is no wait here, so the toast must be shown as soon as the result is delivered.
        assertEquals("Unknown QR code: hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedDeviceIsBoundOnAddScreen() throws Exception {
        // On the add screen the same device code binds the device instead of switching to it.
        Activity add = AppRunner.start(ApartmentAddActivity.class);
        scan(add, "weiju://device/D2502");
        // The add screen closes itself once the binding is done.
        assertTrue(AppRunner.waitUntil(add::isFinishing, 5000));
        assertTrue(server.getStore().apartmentsOf("a13800000001").stream()
                .anyMatch(a -> "D2502".equals(a.get("deviceId").getAsString())));
    }
}
