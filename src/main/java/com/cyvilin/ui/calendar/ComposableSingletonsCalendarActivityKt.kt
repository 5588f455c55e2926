package com.cyvilin.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Stateless lambdas held once here, so every call site shares one instance; lambda_3 is smaller at
 * 16sp.
 */
public object ComposableSingletonsCalendarActivityKt {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text("\u2039", color = INACTIVE, fontSize = 26.sp)
  }
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text("\u203a", color = INACTIVE, fontSize = 26.sp)
  }
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text("\u2699", color = INACTIVE, fontSize = 16.sp)
  }
}
