/*
 * Hands a rendered Shabbat card to other apps: writes it as a PNG under the cache folder that the
 * app's FileProvider serves, builds the chooser intent for the image, the text or both, and prints
 * the card through Android's print manager.
 */
package com.cyvilin.ui.share

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareCard {

    /** The FileProvider declared in the manifest; its paths (res/xml/file_paths.xml) cover [DIR]. */
    private const val AUTHORITY = "com.cyvilin.share"
    private const val DIR = "shared"

    /** Names the file by the run's first holy day, the look and the language, so each card has its own. */
    fun fileName(runStart: LocalDate, print: Boolean, hebrew: Boolean): String =
        "shabbat-$runStart-${if (print) "print" else "night"}-${if (hebrew) "he" else "en"}.png"

    /** Writes [bmp] as a PNG into the shared cache folder, replacing an earlier file of that name. */
    suspend fun writePng(ctx: Context, bmp: Bitmap, name: String): File = withContext(Dispatchers.IO) {
        val dir = File(ctx.cacheDir, DIR).apply { mkdirs() }
        File(dir, name).also { f -> FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * A chooser over ACTION_SEND: the image as a content URI that the receiver may read, and/or the
     * text. Either may be null, not both.
     */
    fun shareIntent(ctx: Context, file: File?, text: String?): Intent {
        val send = Intent(Intent.ACTION_SEND)
        if (file != null) {
            val uri = FileProvider.getUriForFile(ctx, AUTHORITY, file)
            send.type = "image/png"
            send.putExtra(Intent.EXTRA_STREAM, uri)
            // The grant reaches the chosen app through the ClipData, which the chooser passes on.
            send.clipData = ClipData.newRawUri("", uri)
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            send.type = "text/plain"
        }
        if (text != null) send.putExtra(Intent.EXTRA_TEXT, text)
        return Intent.createChooser(send, null)
    }

    /** Sends [bmp] to the print manager as a one-page document; the system dialog does the rest. */
    fun print(activity: Activity, bmp: Bitmap, jobName: String) {
        val attributes = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .build()
        (activity.getSystemService(Context.PRINT_SERVICE) as PrintManager)
            .print(jobName, BitmapAdapter(activity, bmp, jobName), attributes)
    }

    /** Lays the bitmap out on one page, fitted inside the margins and centred. */
    private class BitmapAdapter(
        private val ctx: Context,
        private val bmp: Bitmap,
        private val name: String,
    ) : PrintDocumentAdapter() {
        private var attributes: PrintAttributes? = null

        override fun onLayout(
            oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal, callback: LayoutResultCallback, extras: Bundle?,
        ) {
            attributes = newAttributes
            if (cancellationSignal.isCanceled) return callback.onLayoutCancelled()
            val info = PrintDocumentInfo.Builder("$name.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build()
            callback.onLayoutFinished(info, newAttributes != oldAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>, destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal, callback: WriteResultCallback,
        ) {
            val pdf = PrintedPdfDocument(ctx, attributes ?: return callback.onWriteFailed(null))
            try {
                val page = pdf.startPage(0)
                val box = RectF(page.info.contentRect)
                val k = minOf(box.width() / bmp.width, box.height() / bmp.height)
                val w = bmp.width * k
                val h = bmp.height * k
                val target = RectF(box.centerX() - w / 2, box.centerY() - h / 2, box.centerX() + w / 2, box.centerY() + h / 2)
                page.canvas.drawBitmap(bmp, null, target, Paint(Paint.FILTER_BITMAP_FLAG))
                pdf.finishPage(page)
                FileOutputStream(destination.fileDescriptor).use { pdf.writeTo(it) }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: java.io.IOException) {
                callback.onWriteFailed(e.message)
            } finally {
                pdf.close()
            }
        }
    }
}
