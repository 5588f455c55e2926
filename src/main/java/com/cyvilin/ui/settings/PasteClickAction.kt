/*
 * Paste handler that reads the first clipboard item as text, then either passes it to
 * loadShareText or asks the user to copy the code first.
 */
package com.cyvilin.ui.settings

import android.content.ClipboardManager
import android.content.Context

class PasteClickAction(
    private val ctx: Context,
    private val viewModel: SettingsViewModel,
    private val he: Boolean,
) : () -> Unit {
    override fun invoke() {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // No clip, zero items or null text all end as an empty string instead of null.
        val text = cm.primaryClip
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)
            ?.coerceToText(ctx)
            ?.toString()
            .orEmpty()
        // isBlank also rejects whitespace-only text, so loadShareText never gets it.
        if (text.isBlank()) {
            viewModel.showShareMessage(
                localized(
                    he,
                    "אין מה להדביק: העתיקו קודם את הקוד",
                    "Nothing to paste: copy the code first, then tap Paste",
                ),
            )
        } else {
            viewModel.loadShareText(text)
        }
    }
}
