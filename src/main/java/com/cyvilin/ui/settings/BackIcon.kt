/*
 * Draws the automirrored back-arrow icon as a composable lambda, with its content description
 * chosen by localized from the he flag.
 */
package com.cyvilin.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class BackIcon(private val he: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = localized(he, "חזרה", "Back"),
        )
    }
}
