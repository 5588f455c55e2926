/*
 * Adds one clickable text row per parsha to a lazy list, showing its Hebrew or English name; a tap
 * sends the parsha's dotted reference, a title and its aliyot to onPick.
 */
package com.cyvilin.ui.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvilin.data.TorahNavigation

private class NavDialParshaList(
    private val list: List<TorahNavigation.Parsha>,
    private val hebrew: Boolean,
    private val onPick: (String, String, String, List<String>) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.items(list) { p ->
            Text(
                text = if (hebrew) p.he else p.en,
                color = INACTIVE,
                fontSize = 17.sp,
                textAlign = TextAlign.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPick("parsha", p.dottedRef, if (hebrew) "פרשת ${p.he}" else "Parashat ${p.en}", p.aliyot) }
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            )
        }
    }
}
