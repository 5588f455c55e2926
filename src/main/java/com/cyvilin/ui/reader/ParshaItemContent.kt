/*
 * Renders one parsha row in a lazy list, showing its Hebrew or English name and reporting the pick
 * when the row is tapped.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyvilin.data.TorahNavigation

@Composable
internal fun LazyItemScope.ParshaItemContent(index: Int, items: List<TorahNavigation.Parsha>, hebrew: Boolean, onPick: (mode: String, ref: String, title: String, aliyot: List<String>) -> Unit) {
    // The index comes from the lazy list, so it must lie inside items.
    val parsha = items[index]
    // The click modifier comes before padding, so the padded area also responds to taps;
    // NavDialParshaPick receives the hebrew flag and builds the callback arguments.
    Text(if (hebrew) parsha.he else parsha.en,
        modifier = Modifier.fillMaxWidth().clickable(onClick = NavDialParshaPick(onPick, parsha, hebrew)).padding(horizontal = 12.dp, vertical = 9.dp),
        textAlign = TextAlign.Start, fontSize = 17.sp, color = INACTIVE)
}
