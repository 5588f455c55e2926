package com.cyvilin.ui.share

import android.content.Context
import com.cyvilin.data.ShabbatCardText
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shares the rendered card: writes the PNG when the image is included, formats the
// card text when the text is included, and starts the share intent.
internal class ShareCardLaunch(
    private val current: Rendered?,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val runStart: LocalDate,
) : () -> Unit {
    override fun invoke() {
        // With nothing rendered yet, the share does nothing and no intent is started.
        val c = current ?: return
        scope.launch {
            val opts = c.options
            // Every sendAs value includes the image or the text, so at least one of file and text
            // is requested.
            val file = if (opts.includesImage)
                ShareCard.writePng(ctx, c.bitmap, ShareCard.fileName(runStart, opts.print, opts.hebrew))
            else null
            val text = if (opts.includesText) ShabbatCardText.format(c.card) else null
            ctx.startActivity(ShareCard.shareIntent(ctx, file, text))
        }
    }
}
