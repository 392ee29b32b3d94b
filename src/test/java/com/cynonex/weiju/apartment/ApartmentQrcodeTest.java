/*
 * Robolectric tests of the current apartment's QR code, run in native graphics mode so the shown
 * bitmap has real pixels that ZXing can read. setUp starts the StubServer, signs in as the owner
 * of apartment 1001 and opens the main screen. Each test opens a screen from the drawer and passes
 * it to shownCode, which waits for the ImageView to hold a bitmap and decodes it. Both the QR code
 * screen and the invite screen are expected to show the code of device D1001. The invite test also
 * checks the share intent the invite screen starts.
 */
package com.cynonex.weiju.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.apartment.ApartmentInviteActivity;
import com.cynonex.weiju.ui.apartment.ApartmentQrcodeActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The current apartment's QR code, and the invitation that shares it, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApartmentQrcodeTest {

    /**
     * Set by setUp, so every test starts from an open main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StubServer.start();
        AppRunner.signIn("13800000001", "123456");
        main = (MainActivity) AppRunner.start(MainActivity.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The text of the QR code the screen shows, once it shows one. */
    static String shownCode(Activity screen) throws Exception {
        ImageView image = (ImageView) screen.findViewById(R.id.qrImageView);
        // The code is drawn after the screen opens. Waiting first keeps the cast below from
        // failing on an earlier placeholder drawable.
        assertTrue(AppRunner.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel: a 300 by 300 bitmap needs 90,000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white modules. decode throws when it
        // finds no code, so the test fails there instead of getting null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showsDeviceQrcode() throws Exception {
        AppRunner.withTag(main, 2).performClick(); // the drawer's QR code icon
        Activity qrcode = AppRunner.follow(ApartmentQrcodeActivity.class, 5000);
        // D1001 is the device of apartment 1001, the signed-in account's current apartment.
        assertEquals("weiju://device/D1001", shownCode(qrcode));
        assertTrue(AppRunner.texts(qrcode).contains("Building 1, Room 101"));
        AppRunner.render(qrcode, "apartment_qrcode");
    }

    @Test
    public void invitesFamily() throws Exception {
        ((GridView) main.findViewById(R.id.menuItemGridView)).performItemClick(null, 1, 1);
        // The GridView item at position 1 opens the invite screen.
        Activity invite = AppRunner.follow(ApartmentInviteActivity.class, 5000);
        assertEquals("weiju://device/D1001", shownCode(invite));

        // The view tagged 277 starts the share.
        AppRunner.withTag(invite, 277).performClick();
        // The share is started as a chooser.
        Intent chooser = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text names the device, so the code can be passed on.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("D1001"));
    }
}
