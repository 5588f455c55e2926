/*
 * Defers reading the activity's default view model factory until the callback runs, reading it
 * afresh on each call.
 */
package com.cyvilin.ui.reader

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryGetter(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
