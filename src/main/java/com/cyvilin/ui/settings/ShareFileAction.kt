package com.cyvilin.ui.settings

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.cyvilin.data.SharePart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Writes the chosen slice of settings to a file and hands it to the system share sheet.
 */
private class ShareFileAction(
    private val scope: CoroutineScope,
    private val viewModel: SettingsViewModel,
    private val chosen: Set<SharePart>,
    private val ctx: Context,
    private val isHebrew: Boolean,
) : () -> Unit {
    override fun invoke() {
        // Runs in the given scope, so cancelling that scope before both steps finish means no
        // chooser appears.
        scope.launch {
            val shared = viewModel.shareSelection(chosen)
            val file = viewModel.writeShareFile(shared)
            // The authority must match a declared FileProvider, and the file must lie under its
            // configured paths, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(ctx, "com.cyvilin.share", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.cyvilin.settings"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, localized(isHebrew, "הגדרות לוח שנה עברי", "Hebrew Calendar settings"))
                // Attach the file URI as ClipData and grant read access to the receiving app.
                clipData = ClipData.newRawUri("", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(Intent.createChooser(intent, localized(isHebrew, "שיתוף הגדרות", "Share settings")))
        }
    }
}
