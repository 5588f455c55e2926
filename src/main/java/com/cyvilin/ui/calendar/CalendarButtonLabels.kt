package com.cyvilin.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Stateless lambdas held once here, so every call site shares one instance; settings is smaller at
 * 16sp.
 */
public object CalendarButtonLabels {
  internal val prevMonth: @Composable RowScope.() -> Unit = {
    Text("\u2039", color = INACTIVE, fontSize = 26.sp)
  }
  internal val nextMonth: @Composable RowScope.() -> Unit = {
    Text("\u203a", color = INACTIVE, fontSize = 26.sp)
  }
  internal val settings: @Composable RowScope.() -> Unit = {
    Text("\u2699", color = INACTIVE, fontSize = 16.sp)
  }
}
