/*
 * Supplies the activity's default ViewModel factory for APIs that take a factory producer lambda
 * instead of a factory.
 */
package com.cyvilin.ui.calendar

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
