/*
 * Prints the current share card in a coroutine and passes the bitmap to ShareCard.print. When a
 * print bitmap is needed, it is rendered on Dispatchers.Default. The job name is the print file
 * name without its .png suffix. printing is set to true before launch and cleared in finally, so
 * the flag drops even if rendering or printing throws.
 */
package com.cyvilin.ui.share

import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PrintAction(val current: Rendered?, val ctx: Context, val scope: CoroutineScope, val printing: MutableState<Boolean>, val runStart: LocalDate) : Function0<Unit> {
    override fun invoke() {
        // With no rendered card or no reachable activity, the method returns before printing is
        // ever set.
        val cur = current ?: return
        val activity = ctx.findActivity() ?: return
        printing.value = true
        scope.launch {
            try {
                // The preview bitmap is reused when it was already rendered for print.
                val bmp = if (cur.options.print) cur.bitmap
                else withContext(Dispatchers.Default) {
                    ShabbatCardRenderer.render(cur.card, true, cur.options.hebrew)
                }
                ShareCard.print(activity, bmp, ShareCard.fileName(runStart, true, cur.options.hebrew).removeSuffix(".png"))
            } finally {
                printing.value = false
            }
        }
    }
}
