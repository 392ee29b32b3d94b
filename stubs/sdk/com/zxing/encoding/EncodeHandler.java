// Stand-in for the QR encoding helper of a zxing-based library (not served): makes a real QR code
// bitmap through zxing core.
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a QR code picture.
 */
public final class EncodeHandler {

    private EncodeHandler() {
    }

    /**
     * A width x height QR code of content (black on white, UTF-8), or null for empty content or
     * content too long to encode.
     *
     * @param logo drawn over the centre (a fifth of the size) when not null; the code then uses
     *             error correction level H unless the hints say otherwise
     * @param hints zxing encode hints (error correction, margin, character set), or null
     */
    public static Bitmap createCode(String content, Bitmap logo, int width, int height, Map<EncodeHintType, Object> hints) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> h = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        h.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        h.put(EncodeHintType.MARGIN, 1);
        if (logo != null) {
            h.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
        }
        if (hints != null) {
            h.putAll(hints);
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, h);
        } catch (WriterException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int w = width / 5;
            int hh = height / 5;
            new Canvas(bitmap).drawBitmap(logo, null,
                    new Rect((width - w) / 2, (height - hh) / 2, (width + w) / 2, (height + hh) / 2), null);
        }
        return bitmap;
    }
}
