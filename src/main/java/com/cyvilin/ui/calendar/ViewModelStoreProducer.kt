/*
 * Returns the activity's ViewModelStore when invoked, so view models are scoped to that activity.
 */
package com.cyvilin.ui.calendar

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore = activity.viewModelStore
}
