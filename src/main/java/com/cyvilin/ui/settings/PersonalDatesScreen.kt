/*
 * Shows the user's saved personal dates as a list ordered by how soon each one next falls, with a
 * confirmation step before any delete. PersonalDatesScreen reads preferences from the view model's
 * state flow. It pairs each PersonalDate with the second value that PersonalCalendar.next returns
 * for today, sorts by that date, and passes each pair to PersonalDateRow. The row draws an emoji,
 * the name, the Hebrew-calendar date and a day countdown. Tapping delete on a row only stores that
 * date in toDelete; the AlertDialog then calls viewModel.deletePersonalDate and clears it. Layout
 * direction and every label switch on whether the language preference is Hebrew.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.HebrewDay
import com.cyvilin.data.Occasion
import com.cyvilin.data.PersonalCalendar
import com.cyvilin.data.PersonalDate
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Maps each occasion to one emoji escape string. The when has no else branch, so a new Occasion
 * value will not compile until a branch is added here.
 */
fun Occasion.emoji(): String = when (this) {
    Occasion.YAHRZEIT -> "\uD83D\uDD6F\uFE0F"
    Occasion.BIRTHDAY -> "\uD83C\uDF82"
    Occasion.WEDDING -> "\uD83D\uDC8D"
}

/**
 * Builds a fresh HebrewDateFormatter on each call. It uses Hebrew letters only when hebrew is true
 * and always adds geresh/gershayim marks. It then formats a JewishDate built from the HebrewDay's
 * year, month and day, in that order.
 */
fun formatHebrewDay(day: HebrewDay, hebrew: Boolean): String =
    HebrewDateFormatter().apply {
        isHebrewFormat = hebrew
        isUseGershGershayim = true
    }.format(JewishDate(day.year, day.month, day.day))

/**
 * List of the user's saved personal dates (yahrzeits, birthdays, weddings),
 * sorted by their next occurrence. Delete asks for confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonalDatesScreen(
    viewModel: SettingsViewModel,
    onAdd: () -> Unit,
    onEdit: (id: String) -> Unit,
    onBack: () -> Unit,
) {
    val preferences by viewModel.preferences.collectAsState()
    val hebrew = preferences.language == CalendarLanguage.HEBREW
    // Remembered once when the screen enters composition, so it does not advance if the screen
    // stays open past midnight. The sort order and countdowns stay tied to that day.
    val today = remember { LocalDate.now() }
    // Recomputed only when the saved list or today changes. sortedBy is stable, so two dates with
    // the same next occurrence keep their saved order.
    val sortedDates = remember(preferences.personalDates, today) {
        preferences.personalDates
            .map { it to PersonalCalendar.next(it, today).second }
            .sortedBy { it.second }
    }
    // Holds the date waiting for confirmation; while it is null no dialog is shown.
    var toDelete by remember { mutableStateOf<PersonalDate?>(null) }

    // Forces right-to-left for Hebrew, so the top bar, rows and dialog all mirror together.
    CompositionLocalProvider(
        LocalLayoutDirection provides
            if (hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (hebrew) "תאריכים אישיים" else "Personal dates", fontWeight = FontWeight.SemiBold) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = if (hebrew) "חזרה" else "Back")
                        }
                    },
                )
            },
            floatingActionButton = {
                ExtendedFloatingActionButton(
                    onClick = onAdd,
                    icon = { Icon(Icons.Outlined.Add, contentDescription = null) },
                    text = { Text(if (hebrew) "הוספת תאריך" else "Add date") },
                )
            },
        ) { padding ->
            LazyColumn(
                contentPadding = padding,
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // With no saved dates, an explanatory text item appears in place of rows; the add
                // button is still shown.
                if (sortedDates.isEmpty()) {
                    item {
                        Text(
                            text = if (hebrew) "מזכרות הורים ובני זוג, אזכרות, ימי נישואין, או ימי הולדת — יישמרו כאן בתאריך העברי." else "Memorials of relatives and a spouse, anniversaries of death, weddings, and birthdays — kept here on their Hebrew date.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Keying by id keeps each row tied to its date when the order changes. LazyColumn
                // throws if two entries share an id.
                items(sortedDates, key = { it.first.id }) { (date, next) ->
                    PersonalDateRow(
                        date = date,
                        next = next,
                        today = today,
                        hebrew = hebrew,
                        onClick = { onEdit(date.id) },
                        onDelete = { toDelete = date },
                    )
                }
            }
        }

        // Rendered inside the provider, so the dialog gets the same layout direction. Confirm
        // deletes by id and then resets toDelete; dismiss and cancel only reset it.
        toDelete?.let { date ->
            AlertDialog(
                onDismissRequest = { toDelete = null },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.deletePersonalDate(date.id)
                        toDelete = null
                    }) { Text(if (hebrew) "מחיקה" else "Delete") }
                },
                dismissButton = {
                    TextButton(onClick = { toDelete = null }) {
                        Text(if (hebrew) "ביטול" else "Cancel")
                    }
                },
                title = { Text(if (hebrew) "למחוק את \"${date.name}\"?" else "Delete \"${date.name}\"?") },
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PersonalDateRow(
    date: PersonalDate,
    next: LocalDate,
    today: LocalDate,
    hebrew: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // Counts whole days from today to next. For example, a next date three days ahead gives 3,
    // which reads "in 3 days". A next date before today would give a negative number, which the
    // else branch would show.
    val days = ChronoUnit.DAYS.between(today, next).toInt()
    val countdown = when {
        days == 0 -> if (hebrew) "היום" else "today"
        days == 1 -> if (hebrew) "מחר" else "tomorrow"
        else -> if (hebrew) "בעוד $days ימים" else "in $days days"
    }
    // The whole card opens the editor, while the trailing IconButton handles delete separately.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = date.occasion.emoji(), style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all remaining width, which keeps the delete button
            // pinned to the end edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = date.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                // The same language flag picks Hebrew letters or the Latin form for the stored
                // Hebrew date.
                Text(
                    text = formatHebrewDay(date.hebrew, hebrew),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = countdown,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Outlined.Delete, contentDescription = if (hebrew) "מחיקה" else "Delete")
            }
        }
    }
}
