/*
 * Supplies the activity's ViewModelStore, looked up from the activity each time it is invoked.
 */
package com.cyvilin.ui.reader

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
