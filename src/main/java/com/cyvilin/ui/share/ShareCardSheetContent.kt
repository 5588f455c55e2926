/*
 * Builds the scrollable body of the Shabbat-times share sheet from state that the caller owns and
 * passes in. The option controls write a new ShareOptions into optionsState. The preview draws
 * whatever renderedState holds, while the separate current value decides whether the spinner shows
 * and whether Print and Share are enabled. printingState is read here to show the spinner and
 * disable Print, and it is also handed to PrintAction. localized picks the Hebrew or English label
 * for every string from the single appHebrew flag.
 */
package com.cyvilin.ui.share

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/** Picks the Hebrew or the English text depending on the app language. */
internal fun localized(hebrew: Boolean, he: String, en: String): String = if (hebrew) he else en

/**
 * The content body of the share sheet: option chips, preview, action row,
 * privacy caption. All state it reads/writes lives in ShareCardSheet and
 * is passed in.
 */
@Composable
internal fun ShareCardSheetContent(
    hasCity: Boolean,
    optionsState: MutableState<ShareOptions>,
    onOpenShulTimes: () -> Unit,
    appHebrew: Boolean,
    renderedState: State<Rendered?>,
    current: Rendered?,
    printingState: MutableState<Boolean>,
    ctx: Context,
    scope: CoroutineScope,
    runStart: LocalDate,
) {
    // Because this is a delegated var, each toggle's assignment writes optionsState.value with a
    // full copy of ShareOptions, so every reader of optionsState recomposes.
    var options by optionsState
    // rendered feeds only the preview and the summary line, while current gates the buttons and
    // the spinner, so an earlier image can stay visible under the spinner while current is null.
    val rendered by renderedState
    val printing by printingState

    // The padding is applied in order: 20dp on each side, then 16dp at the bottom, then the
    // navigation-bar inset inside that, so the last controls scroll clear of the system bar.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The sheet title is the only control shown in both branches.
        Text(
            localized(appHebrew, "שיתוף זמני שבת", "Share Shabbat times"),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // With no city, only a hint is shown, with no options, preview or buttons. Otherwise the
        // summary joins the card's title, dayDates and city with " · ", so "A", "B" and "C" become
        // "A · B · C". It is omitted while rendered or its card is null.
        if (!hasCity) {
            Text(
                localized(appHebrew, "הגדר עיר בהגדרות", "Set a city in Settings"),
                color = MUTED,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
            )
        } else {
            // One summary line of what will be sent.
            rendered?.card?.let { c ->
                Text(
                    listOf(c.title, c.dayDates, c.city).joinToString(" · "),
                    color = MUTED,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }

            Heading(localized(appHebrew, "שליחה בתור", "Send as"))
            // Each Segmented gets its value-label pairs, the selected value and a handler.
            // remember keyed on optionsState keeps one handler instance across recompositions and
            // builds a new one only if a different state object is passed in.
            Segmented(
                listOf(
                    ShareOptions.SendAs.IMAGE to localized(appHebrew, "תמונה", "Image"),
                    ShareOptions.SendAs.TEXT to localized(appHebrew, "טקסט", "Text"),
                    ShareOptions.SendAs.BOTH to localized(appHebrew, "תמונה + טקסט", "Image + text"),
                ),
                options.sendAs,
                remember(optionsState) { SendAsSelected(optionsState) },
            )

            Heading(localized(appHebrew, "שפה", "Language"))
            // These labels are not localized, so each language names itself whatever the app
            // language is. false stands for English.
            Segmented(
                listOf(false to "English", true to "עברית"),
                options.hebrew,
                remember(optionsState) { HebrewToggled(optionsState) },
            )
            Heading(localized(appHebrew, "מראה", "Look"))
            // false selects the Night look and true selects Print.
            Segmented(
                listOf(
                    false to localized(appHebrew, "לילה", "Night"),
                    true to localized(appHebrew, "הדפסה", "Print"),
                ),
                options.print,
                remember(optionsState) { PrintToggled(optionsState) },
            )

            Heading(localized(appHebrew, "לכלול", "Include"))
            // Morning zmanim sits alone in its row with weight 1f, so its width lines up with each
            // of the two toggles in the next row.
            Row {
                Toggle(
                    localized(appHebrew, "זמני הבוקר", "Morning zmanim"),
                    options.morningZmanim, true, Modifier.weight(1f),
                ) { v -> options = options.copy(morningZmanim = v) }
            }
            Row {
                Toggle(
                    localized(appHebrew, "זמני בית הכנסת", "Shul times"),
                    options.shulTimes, true, Modifier.weight(1f),
                ) { v -> options = options.copy(shulTimes = v) }
                Toggle(
                    localized(appHebrew, "קרדיט לאפליקציה", "App credit"),
                    options.credit, true, Modifier.weight(1f),
                ) { v -> options = options.copy(credit = v) }
            }
            // EditShulTimesLabel(appHebrew) returns a value that is invoked with the button's
            // RowScope receiver to emit the label.
            TextButton(
                onClick = onOpenShulTimes,
                contentPadding = ButtonDefaults.TextButtonContentPadding,
            ) { EditShulTimesLabel(appHebrew)(this) }

            // Preview — the rendered card, with a small spinner while no
            // card is ready or while printing, clipped to a rounded rect.
            Box(
                Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth(0.72f)
                    .aspectRatio(4f / 5f)
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The box is 72% of the column width and has a 4:5 aspect ratio. For a 360dp
                // content width this gives about 259dp by 324dp. The image is drawn first, so the
                // spinner drawn after it sits on top.
                rendered?.let {
                    Image(
                        it.bitmap.asImageBitmap(),
                        contentDescription = localized(appHebrew, "תצוגה מקדימה של הכרטיס", "Card preview"),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The spinner shows while current is null or while printing is true, even if an
                // image is already displayed.
                if (current == null || printing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = GOLD,
                        strokeWidth = 3.dp,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Print is disabled while printing is true, so it cannot be pressed again until
                // printingState is cleared. PrintAction is rebuilt on each recomposition with the
                // latest current.
                OutlinedButton(
                    onClick = PrintAction(current, ctx, scope, printingState, runStart),
                    enabled = current != null && !printing,
                    modifier = Modifier.weight(1f).height(48.dp),
                ) { PrintButtonLabel(appHebrew)(this) }
                // Share depends only on current, so it stays enabled during printing. Unlike the
                // other labels, its label is invoked without a receiver.
                Button(
                    onClick = ShareCardLaunch(current, scope, ctx, runStart),
                    enabled = current != null,
                    modifier = Modifier.weight(1f).height(48.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GOLD,
                        contentColor = Color.Black,
                    ),
                ) { ShareButtonLabel(appHebrew)() }
            }
            // The privacy caption is centered under the buttons and appears only when a city is
            // set.
            Text(
                localized(appHebrew, "נוצר במכשיר שלך. שום דבר לא נשלח.", "Made on your phone. Nothing is uploaded."),
                color = MUTED,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 10.dp),
            )
        }
    }
}
