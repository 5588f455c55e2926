/*
 * Shared colours for the calendar screens; INACTIVE also tints the CalendarButtonLabels glyphs.
 */
package com.cyvilin.ui.calendar

import androidx.compose.ui.graphics.Color

private const val NOTIFICATIONS: String =
    "android.permission.POST_NOTIFICATIONS"

val ACTIVE_GOLD = Color(0xFFFFD255)

val INACTIVE = Color(0xE6FFFFFF)

/**
 * copy keeps the grey and sets alpha to half.
 */
val SCRIM = Color(0xFF2E2E2E).copy(alpha = 0.5f)

internal val ROSH_CHODESH = Color(0xFF7EC8E3)
