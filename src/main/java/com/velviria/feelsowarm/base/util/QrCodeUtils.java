/*
 * Renders text as a QR code bitmap. ZXing encodes the text to a bit matrix with no margin, then
 * each set module becomes a black pixel and every other one the background colour, which is white
 * by default.
 */
package com.velviria.feelsowarm.base.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    public static Bitmap encodeQrCode(String content, int width, int height) {
        return encodeQrCodeWithColor(content, width, height, Color.WHITE);
    }

    public static Bitmap encodeQrCodeWithColor(String content, int width, int height, @ColorInt int bfColor) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Asks ZXing for no quiet-zone border around the code.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            // Encoding failures yield null, so callers must handle a missing bitmap.
            return null;
        }
        // The bitmap takes the matrix's own size rather than the requested width and height.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are row-major: with w = 200, module (3, 2) lands at index 2 * 200 + 3 = 403.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : bfColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
