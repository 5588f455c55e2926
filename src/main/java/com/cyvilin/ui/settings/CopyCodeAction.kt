/*
 * Copies the settings code onto the system clipboard as plain text and confirms with a short
 * toast, all in one no-argument function object used as a click callback.
 */
package com.cyvilin.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State

/**
 * Copies the settings code to the clipboard.
 */
private class CopyCodeAction(
    private val ctx: Context,
    private val code: State<String>,
    private val isHebrew: Boolean,
) : () -> Unit {
    override fun invoke() {
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // code.value is read when the action runs, so the clip holds the code's current state
        // rather than its value at construction.
        clipboard.setPrimaryClip(ClipData.newPlainText("Hebrew Calendar settings", code.value))
        Toast.makeText(ctx, localized(isHebrew, "הקוד הועתק", "Code copied"), Toast.LENGTH_SHORT).show()
    }
}
