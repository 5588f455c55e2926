package com.cyvilin.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyvilin.data.ShulLine

// Title text of the confirmation shown before a shul line is deleted.
@Composable
internal fun ShulLineDeleteLabel(
    line: ShulLine,
    hebrew: Boolean,
) {
    // Both prompts ask the same question, inserting line.label unchanged whichever language is
    // chosen.
    Text(
        if (hebrew) {
            "למחוק את ${line.label}?"
        } else {
            "Delete ${line.label}?"
        },
    )
}
