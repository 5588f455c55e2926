/*
 * Returns the activity's view model store, read from the activity on each invocation.
 */
package com.cyvilin.ui.reader

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
