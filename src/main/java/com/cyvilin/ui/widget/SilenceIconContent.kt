/*
 * Draws the 14dp bell-off icon tinted with PERSONAL_COLOR, labelled in Hebrew or English for
 * accessibility.
 */
package com.cyvilin.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.size
import com.cyvilin.R

internal class SilenceIconContent(private val hebrew: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Image(
            provider = ImageProvider(R.drawable.ic_bell_off),
            contentDescription = if (hebrew) "השתק" else "Silence",
            modifier = GlanceModifier.size(14.dp),
            colorFilter = ColorFilter.tint(PERSONAL_COLOR)
        )
    }
}
