/*
 * Supplies CreationExtras for view model creation, using a caller-supplied producer when one is
 * given and otherwise the activity's defaults.
 */
package com.cyvilin.ui.calendar

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
  /**
   * The fallback applies only when no producer was passed in.
   */
  override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
