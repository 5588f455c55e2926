/* The settings share code as a QR picture: what is drawn reads back, also drawn light on dark. */
package com.cyvilin.data

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Draws the share code as a 300-pixel QR bitmap and decodes it back. It also checks that an
 * inverted copy still decodes and that an all-white picture yields null instead of a value.
 */
@RunWith(RobolectricTestRunner::class)
class QrCodesTest {
    private val code = "HC1:6BF+70790T9WJWG.FKY*4GO0"

    @Test
    fun aDrawnCodeReadsBack() {
        assertEquals(code, QrCodes.decode(QrCodes.encode(code, 300)))
    }

    @Test
    fun anInvertedCodeReadsBackAndABlankPictureReadsNothing() {
        val qr = QrCodes.encode(code, 300)
        // Copies the whole 300 by 300 bitmap into a row-major array with a stride of 300.
        val pixels = IntArray(300 * 300).also { qr.getPixels(it, 0, 300, 0, 0, 300, 300) }
        // Any pixel that is not exactly BLACK becomes BLACK, so this inversion holds only if
        // encode draws in pure black and white.
        val inverted = pixels.map { if (it == Color.BLACK) Color.WHITE else Color.BLACK }.toIntArray()
        assertEquals(code, QrCodes.decode(Bitmap.createBitmap(inverted, 300, 300, Bitmap.Config.ARGB_8888)))
        val blank = IntArray(300 * 300) { Color.WHITE }
        assertNull(QrCodes.decode(Bitmap.createBitmap(blank, 300, 300, Bitmap.Config.ARGB_8888)))
    }
}
