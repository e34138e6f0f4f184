package omg.xingzuo.liba_core.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 二维码生成 (zxing)
 */
object QrCodeUtils {

    /**
     * Encodes content as a size x size QR code: modules in color on white, with a 1-module quiet
     * zone. With a logo, the logo is drawn over the centre at a fifth of the side; the high error
     * correction level keeps the code readable under it. If the content cannot be encoded the
     * bitmap stays plain white.
     */
    fun createQrCode(content: String, size: Int, color: Int, logo: Bitmap?): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        try {
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (matrix.get(x, y)) color else Color.WHITE
                }
            }
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        } catch (e: WriterException) {
            e.printStackTrace()
            return bitmap
        }
        if (logo != null && logo.width > 0 && logo.height > 0) {
            val logoSide = size / 5
            val left = (size - logoSide) / 2
            Canvas(bitmap).drawBitmap(
                logo, null, Rect(left, left, left + logoSide, left + logoSide), null
            )
        }
        return bitmap
    }
}
