/*
 * Holds one shared composable lambda that draws the standard Close icon in white at 70% opacity,
 * with an accessibility label.
 */
package com.cyvilin.ui.calendar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

public object MizrachCompassIcons {
  /**
   * A single val, so every call site reuses the same lambda instance.
   */
  internal val close: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White.copy(alpha = 0.7f))
  }
}
