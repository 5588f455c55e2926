package com.cyvilin.data

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Renders a payload as a QR bitmap and reads one back from a bitmap.
 */
object QrCodes {

    /** Render [text] as a square QR of [size] pixels, dark on white. */
    fun encode(text: String, size: Int): Bitmap {
        // The hints set level M error correction and a 4-module quiet zone.
        val matrix = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, size, size,
            mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 4),
        )
        val pixels = IntArray(size * size)
        for (i in pixels.indices) {
            // Pixels are row-major: with size 100, i = 102 is column 2, row 1.
            pixels[i] = if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /** The QR's text, or null if none could be read. */
    fun decode(bitmap: Bitmap): String? {
        val w = bitmap.width
        val h = bitmap.height
        // A stride of w packs the rows with no padding, matching the luminance source's layout.
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val source = RGBLuminanceSource(w, h, pixels)
        // Try the image as is, then inverted, in case the code is light on dark.
        for (candidate in listOf(source, source.invert())) {
            try {
                // Only the not-found, checksum and format errors move on to the next candidate;
                // other exceptions propagate.
                return QRCodeReader().decode(
                    BinaryBitmap(HybridBinarizer(candidate)),
                    mapOf(DecodeHintType.TRY_HARDER to true,
                        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)),
                ).text
            } catch (_: NotFoundException) {
            } catch (_: ChecksumException) {
            } catch (_: FormatException) {
            }
        }
        // Reached only when neither the original nor the inverted image decoded.
        return null
    }
}
