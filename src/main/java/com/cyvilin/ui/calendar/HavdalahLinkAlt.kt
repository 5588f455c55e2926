/*
 * Behaves exactly like HavdalahLink: each invoke passes onOpen, ctx and prefs unchanged to
 * openHavdalah, which does the work.
 */
package com.cyvilin.ui.calendar

import android.content.Context
import android.content.Intent

import com.cyvilin.data.UserPreferences

internal class HavdalahLinkAlt(
    private val onOpen: (Intent) -> Unit,
    private val ctx: Context,
    private val prefs: UserPreferences,
) : () -> Unit {
    override fun invoke() {
        openHavdalah(onOpen, ctx, prefs)
    }
}
