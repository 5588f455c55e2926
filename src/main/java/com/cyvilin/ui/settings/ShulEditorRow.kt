/*
 * Lays out an hour field, a colon and a minute field in one row, and weight(1f) gives the two
 * fields equal width. The text of each field comes from hourText or minuteText on its state, and
 * edits go to handlers built by ShulHourChange or ShulMinuteChange. The caller supplies the parsed
 * h and m, which only decide the error marking.
 */
package com.cyvilin.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ShulEditorRow(
    h: Int?,
    hourState: MutableState<String>,
    number: KeyboardOptions,
    m: Int?,
    minuteState: MutableState<String>,
    hebrew: Boolean
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = hourState.hourText(),
            onValueChange = remember(hourState) { hourState.ShulHourChange() },
            label = { ShulHourLabel(hebrew = hebrew) },
            isError = hourState.hourText().isNotEmpty() && h == null,
            keyboardOptions = number,
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        Text(":", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = minuteState.minuteText(),
            onValueChange = remember(minuteState) { minuteState.ShulMinuteChange() },
            label = { ShulMinuteLabel(hebrew = hebrew) },
            isError = minuteState.minuteText().isNotEmpty() && m == null,
            keyboardOptions = number,
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
    }
}
