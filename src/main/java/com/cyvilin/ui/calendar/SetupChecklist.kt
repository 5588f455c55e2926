/*
 * Shows a dimmed full-screen overlay with a card asking for notification, location and Do Not
 * Disturb access, each row driven by its SetupItem state. SetupChecklist lays out the backdrop,
 * the headings and three ChecklistRow calls, and picks Hebrew or English text from the hebrew
 * flag. ChecklistRow draws the icon, title and detail, then either a check mark or a button that
 * runs that row's callback. The location row's detail also reflects the detected city and the
 * state of city detection. The footer button always calls onDone; only its label changes.
 */
package com.cyvilin.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own, so a row changes only when the caller passes a new SetupItem after
 * its callback runs.
 */
@Composable
fun SetupChecklist(
    hebrew: Boolean,
    notifications: SetupItem,
    location: SetupItem,
    dnd: SetupItem,
    city: String,
    cityDetect: CalendarViewModel.CityDetect,
    onNotifications: () -> Unit,
    onLocation: () -> Unit,
    onDnd: () -> Unit,
    onDone: () -> Unit
) {
    // Covers the whole screen with 55% opaque black and centres the card within it.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
            .clickable(enabled = false) {},
        contentAlignment = Alignment.Center
    ) {
        // Modifier order matters here: the first padding is the margin outside the rounded card,
        // and the padding after background is the spacing inside it.
        Column(
            Modifier.padding(24.dp).fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)).background(Color(0xF0262626)).padding(20.dp)
        ) {
            Text(
                if (hebrew) "הגדרה מהירה" else "Quick setup",
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(4.dp))
            Text(
                if (hebrew) "כמה אישורים כדי שהלוח יעבוד במלואו. אפשר לשנות בכל עת בהגדרות."
                else "A few permissions so everything works. You can change these any time in Settings.",
                color = INACTIVE, fontSize = 13.sp
            )
            Spacer(Modifier.height(16.dp))
            ChecklistRow("🔔", if (hebrew) "התראות" else "Notifications",
                if (hebrew) "התאריך העברי וזמני היום במסך הנעילה" else "Hebrew date and zmanim on the lock screen",
                notifications, hebrew, onNotifications)
            Spacer(Modifier.height(12.dp))
            ChecklistRow("📍", if (hebrew) "מיקום" else "Location",
                when {
                    // Branches are checked in order, so once location is DONE a non-blank city
                    // wins over the detection state. If location is not DONE, or no branch
                    // matches, the general explanation is shown.
                    location == SetupItem.DONE && city.isNotBlank() ->
                        (if (hebrew) "העיר שלך: " else "Your city: ") + city
                    location == SetupItem.DONE && cityDetect ==
                        CalendarViewModel.CityDetect.WORKING ->
                        if (hebrew) "מאתר את העיר…" else "Finding your city…"
                    location == SetupItem.DONE && cityDetect ==
                        CalendarViewModel.CityDetect.FAILED ->
                        if (hebrew) "לא נמצאה עיר; בחר עיר בהגדרות"
                        else "Couldn't find your city; choose one in Settings"
                    else -> if (hebrew) "מוצא את העיר שלך לזמני היום, קשת השמש והמצפן. מיקום משוער בלבד." else "Finds your city for zmanim, the sun arc and the compass. Approximate location only."
                },
                location, hebrew, onLocation)
            Spacer(Modifier.height(12.dp))
            ChecklistRow("🌙", if (hebrew) "עקיפת נא לא להפריע" else "Override Do Not Disturb",
                if (hebrew) "התאריך וזמני היום נשארים גלויים גם במצב נא לא להפריע ומצב שינה. אופציונלי." else "Keeps the date and zmanim visible during Do Not Disturb and Bedtime mode. Optional.",
                dnd, hebrew, onDnd)

            Spacer(Modifier.height(20.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top) {
                // The dnd state is not counted. With notifications and location both DONE the
                // label reads Done even if dnd is still pending; any other combination reads
                // Later, and both labels call onDone.
                val allDone = notifications == SetupItem.DONE && location == SetupItem.DONE
                Text(
                    if (allDone) { if (hebrew) "סיום" else "Done" } else { if (hebrew) "אחר כך" else "Later" },
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onDone)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = ACTIVE_GOLD, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

@Composable
private fun ChecklistRow(
    icon: String,
    title: String,
    detail: String,
    state: SetupItem,
    hebrew: Boolean,
    onAllow: () -> Unit
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(icon, fontSize = 22.sp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column whatever width is left after the icon, spacers and
        // trailing control, so long detail text wraps instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(detail, color = INACTIVE.copy(alpha = 0.75f), fontSize = 12.sp)
        }
        Spacer(Modifier.width(8.dp))
        // DONE shows a check mark with no click handler, so a finished item offers no action.
        // DENIED labels the button Settings and every other state labels it Allow, but both run
        // the same onAllow, which decides what happens.
        when (state) {
            SetupItem.DONE -> Text("✓", color = ACTIVE_GOLD, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            else -> Text(
                if (state == SetupItem.DENIED) { if (hebrew) "הגדרות" else "Settings" } else { if (hebrew) "אפשר" else "Allow" },
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(ACTIVE_GOLD)
                    .clickable(onClick = onAllow).padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
            )
        }
    }
}
