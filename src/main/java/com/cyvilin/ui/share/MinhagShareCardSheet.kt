/*
 * The sheet of another version (minhag, Mussaf, gabbai times, Stories), kept out of the build:
 * ShareCardSheet.kt holds the sheet in use, which shows ShareCardSheetContent.
 *
 * Shows a bottom sheet for building a Shabbat share image: the user picks a minhag and some
 * toggles, and the sheet renders a preview in the background that can be saved to Stories, shared,
 * or printed. The chosen ShareOptions are kept across recreation through OPTIONS_SAVER. Every
 * option change re-runs renderShareCard off the main thread. The Stories and Share actions only
 * use a render whose options match the current selection. When no zmanim location is set, the
 * sheet shows only its title and a setup prompt instead of the options.
 */
package com.cyvilin.ui.share

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.ShabbatCard
import com.cyvilin.data.UserPreferences
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Saves ShareOptions as its constructor values, in order.
private val OPTIONS_SAVER: Saver<ShareOptions, Any> = listSaver(
    save = {
        listOf(
            it.component1(),
            it.component2(),
            it.component3(),
            it.component4(),
            it.component5(),
            it.component6(),
        )
    },
    restore = {
        ShareOptions(
            it[0] as Boolean,
            it[1] as Minhag,
            it[2] as Boolean,
            it[3] as Boolean,
            it[4] as Boolean,
            it[5] as Boolean,
        )
    },
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareCardSheet(
    from: LocalDate,
    prefs: UserPreferences,
    onOpenShulTimes: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is used both for toasts and, through findActivity, to reach the Activity that
    // printing needs.
    val ctx = LocalContext.current
    // Jobs launched in this scope are cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    val appHebrew = prefs.language == CalendarLanguage.HEBREW
    val israel = prefs.location == CalendarLocation.ISRAEL
    // A location counts as unset only when both coordinates are exactly 0.0; for example, lat 0.0
    // with lng 34.8 counts as set.
    val hasZmanimLocation = prefs.zmanimManualLat != 0.0 || prefs.zmanimManualLng != 0.0

    // Picks the Hebrew or English text according to the app language.
    fun t(he: String, en: String) = if (appHebrew) he else en

    // Recomputed only when the start date or the Israel setting changes; this first value, not
    // from, is what gets printed.
    val shabbat = remember(from, israel) { ShabbatCard.run(from, israel).first() }
    // Persist the chosen options so they survive rotation.
    var options by rememberSaveable(stateSaver = OPTIONS_SAVER) {
        // Only appHebrew is given explicitly; the other fields take the constructor defaults. No
        // keys are passed, so a later language change does not reset the saved options.
        mutableStateOf(ShareOptions(appHebrew = appHebrew))
    }
    var printing by remember { mutableStateOf(false) }

    // Re-renders the preview whenever the options, the preferences or the start date change.
    val rendered by produceState<Rendered?>(null, options, prefs, from) {
        if (hasZmanimLocation) {
            // The options are snapshotted so that the background render works on one consistent
            // selection.
            val opts = options
            value = withContext(Dispatchers.Default) { renderShareCard(from, prefs, opts) }
        }
    }
    // Null while a newer render is pending. For example, switching Ashkenaz to Sefarad leaves the
    // Ashkenaz image in rendered, its options no longer match, and Stories and Share stay disabled
    // until the Sefarad image arrives.
    val lastRendered = rendered.takeIf { it?.options == options }

    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping at a
    // half-height state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = SHEET_BG,
        contentColor = Color.White,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Lay the sheet out right-to-left when the app language is Hebrew.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (appHebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
        ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = t("יצירת תמונת שבת", "Create a Shabbat image"),
                fontWeight = FontWeight.Bold,
            )
            // return@Column ends the column early, so none of the options, the preview or the
            // buttons are composed without a location.
            if (!hasZmanimLocation) {
                NotSetUp(onOpenShulTimes)
                Spacer(Modifier.height(16.dp))
                return@Column
            }

            Heading(t("נוסח", "MINHAG"))
            Segmented(
                listOf(
                    Minhag.ASHKENAZ to t("אשכנז", "Ashkenaz"),
                    Minhag.SEFARAD to t("ספרד", "Sefarad"),
                    Minhag.EDOT_HAMIZRACH to t("עדות המזרח", "Edot HaMizrach"),
                    Minhag.CHABAD to t("חב״ד", "Chabad"),
                ),
                selected = options.minhag,
                onSelect = { options = options.copy(minhag = it) },
            )
            Toggle(
                label = t("מוסף בשבת וחג", "Mussaf on Shabbat and Yom Tov"),
                checked = options.includeMussaf,
                enabled = true,
                modifier = Modifier,
                onChange = { options = options.copy(includeMussaf = it) },
            )
            // In Hebrew this switch always shows off and cannot be changed, but
            // options.havdalahEnabled keeps its stored value and is still passed to the render.
            // The start padding nests it under the Mussaf switch.
            Toggle(
                label = t("הבדלה (ראשון בערב)", "Motzei Shabbat (Sunday evening)"),
                checked = options.havdalahEnabled && !appHebrew,
                enabled = !appHebrew,
                modifier = Modifier.padding(start = 20.dp),
                onChange = { options = options.copy(havdalahEnabled = it) },
            )
            // Enabled only when gabbai times exist in prefs; the stored useGabbaiTimes value is
            // kept even while the switch is disabled.
            Toggle(
                label = t("שעות שיעור מהגבאי", "Times from the gabbai"),
                checked = options.useGabbaiTimes,
                enabled = prefs.gabbaiTimes != null,
                modifier = Modifier,
                onChange = { options = options.copy(useGabbaiTimes = it) },
            )

            Heading(t("תצוגה מקדימה", "PREVIEW"))
            // Receives rendered rather than lastRendered, so the previous image stays visible
            // while the next one is being rendered.
            PreviewImage(rendered, appHebrew, modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Button(
                    onClick = {
                        val r = lastRendered ?: return@Button
                        scope.launch {
                            // The Boolean result only selects which toast text is shown.
                            val ok = onSaveStory(context = ctx, r.bitmap, r.fileName)
                            Toast.makeText(
                                ctx,
                                if (ok) t("נשמר בסטוריז", "Saved to Stories")
                                else t("שמירה נכשלה", "Couldn't save"),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = lastRendered != null,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GOLD, contentColor = Color.Black),
                ) { Text(t("שמירה לסטוריז", "Stories")) }
                // Sharing gives no feedback here; whatever onShareExport does with the result
                // stays inside it.
                OutlinedButton(
                    onClick = {
                        val r = lastRendered ?: return@OutlinedButton
                        scope.launch { onShareExport(context = ctx, r.bitmap, r.fileName) }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = lastRendered != null,
                    shape = RoundedCornerShape(12.dp),
                ) { Text(t("שיתוף", "Share")) }
                // The printing flag blocks repeated taps and also disables the button. If no
                // Activity can be found, the tap does nothing and the flag is never set.
                OutlinedButton(
                    onClick = {
                        if (printing) return@OutlinedButton
                        val activity = ctx.findActivity() ?: return@OutlinedButton
                        printing = true
                        scope.launch {
                            // finally clears the flag on both success and failure, so the button
                            // becomes usable again either way.
                            try {
                                printShabbat(activity = activity, fromDate = shabbat, preferences = prefs)
                            } catch (e: Exception) {
                                Toast.makeText(
                                    ctx,
                                    t("ההדפסה נכשלה", "Printing failed"),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            } finally {
                                printing = false
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !printing,
                    shape = RoundedCornerShape(12.dp),
                ) { Text(if (printing) t("…מכין", "Preparing…") else t("הדפסה", "Print")) }
            }
        }
        }
    }
}
