/*
 * Builds the body of the settings-sharing screen: a short explanation, a card for choosing what to
 * send, buttons that show or copy a text code, a button that sends a file, and an optional QR
 * image. All state comes from the caller. The composable only reads chosen, tooLong and code,
 * flips showQr, and passes parts on to the card for editing. The code buttons and the QR image
 * share one gate, a non-null code that is not tooLong, so nothing offers a code that cannot be
 * used. Each visible string is picked between its Hebrew and English form by the isHebrew flag.
 */
package com.cyvilin.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.cyvilin.data.QrCodes
import com.cyvilin.data.SharePart
import com.cyvilin.data.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ShareSettingsScreenContent(
    padding: PaddingValues,
    chosen: Set<SharePart>,
    tooLong: Boolean,
    isHebrew: Boolean,
    parts: MutableState<Set<String>>,
    showQr: MutableState<Boolean>,
    hasShul: Boolean,
    hasCity: Boolean,
    personalCount: Int,
    prefs: State<UserPreferences>,
    code: State<String?>,
    ctx: Context,
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
) {
    // The outer padding is applied before the scroll modifier, so the caller's insets stay fixed
    // while the content scrolls; scrolling is needed because the 280dp QR image can push the
    // content past the screen.
    Column(
        Modifier
            .padding(padding)
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            settingsText(isHebrew, "בחרו מה לשתף. תאריכים אישיים לא נכללים אלא אם סימנתם אותם.", "Choose what to share. Personal dates are never included unless you tick them."),
            style = MaterialTheme.typography.bodyMedium,
        )

        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            // The card gets the same parts and showQr states this screen holds, so changes made
            // inside it show up here on the next recomposition.
            with(ShareSettingsPartsColumn(isHebrew, chosen, parts, showQr, hasShul, hasCity, personalCount, prefs)) { invoke() }
        }

        // This only shows a warning; the QR buttons below are enabled by code and tooLong, not by
        // whether PERSONAL is chosen.
        if (SharePart.PERSONAL in chosen) {
            Text(settingsText(isHebrew, "תאריכים אישיים נשלחים בקובץ בלבד, לא בקוד QR.", "Personal dates can only be sent as a file, not as a QR code."), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }

        // QR + secondary actions
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // For example, code "abc" with tooLong false gives true; the same code with tooLong
            // true gives false, and both buttons turn disabled.
            val hasCode = code.value != null && !tooLong
            Button(
                onClick = { showQr.value = !showQr.value },
                Modifier.weight(1f),
                enabled = hasCode,
            ) { Text(if (showQr.value) {
                settingsText(isHebrew, "הסתר קוד QR", "Hide QR code")
            } else {
                settingsText(isHebrew, "הצג קוד QR", "Show QR code")
            }) }
            OutlinedButton(
                onClick = {
                    code.value?.let { value ->
                        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(ClipData.newPlainText("CyviLin share", value))
                        Toast.makeText(ctx, settingsText(isHebrew, "הקוד הועתק", "Copied"), Toast.LENGTH_SHORT).show()
                    }
                },
                Modifier.weight(1f),
                enabled = hasCode,
            ) { Text(settingsText(isHebrew, "העתק קוד", "Copy code")) }
        }
        // Unlike the QR buttons, this one ignores tooLong, so sending a file stays possible when
        // the code is too large. It needs only at least one chosen part.
        OutlinedButton(
            onClick = {
                scope.launch {
                    // Any exception from building the file or starting the chooser is caught here,
                    // and the user sees a long toast instead.
                    runCatching {
                        val uri = viewModel.shareFile(chosen)
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "application/json"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // This grants the receiving app read access to the content URI named
                            // in EXTRA_STREAM; without it, that app might fail to open the file.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        ctx.startActivity(Intent.createChooser(intent, settingsText(isHebrew, "שיתוף הגדרות", "Share settings")))
                    }.onFailure {
                        // If the exception has no message, its toString text is shown instead.
                        Toast.makeText(ctx, it.message ?: it.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            },
            Modifier.fillMaxWidth(),
            enabled = chosen.isNotEmpty(),
        ) { Text(settingsText(isHebrew, "שיתוף כקובץ (קובץ הגדרות מוגן)", "Share as a file (password-protected settings file)")) }

        if (tooLong) {
            Text(
                settingsText(isHebrew, "יותר מדי נתונים לקוד QR; שלחו קובץ, או הסירו את זמני בית הכנסת.", "Too much for a QR code; send a file, or leave out the shul times."),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error,
            )
        }

        if (showQr.value && code.value != null && !tooLong) {
            // The bitmap is remembered per code value, so it is encoded again only when the code
            // changes. The !! relies on the null check in the enclosing condition.
            val bmp = remember(code.value) { QrCodes.encode(code.value!!, 900) }
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The bitmap is scaled to a fixed 280dp square inside the white card.
                    Image(bitmap = bmp.asImageBitmap(), contentDescription = settingsText(isHebrew, "קוד הגדרות", "Settings code"), modifier = Modifier.size(280.dp))
                }
            }
            Text(settingsText(isHebrew, "בטלפון השני: הגדרות → שיתוף ויבוא → סרוק קוד QR.", "On the other phone: Settings → Share & import → Scan QR code."), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Leaves space below the last item so it clears the bottom edge when scrolled to the end.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Returns the Hebrew text when isHebrew is true, otherwise the English text.
 */
private fun settingsText(isHebrew: Boolean, hebrew: String, english: String): String = if (isHebrew) hebrew else english
