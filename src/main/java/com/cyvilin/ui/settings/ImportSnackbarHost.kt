/*
 * Composable lambda that renders a SnackbarHost bound to the given SnackbarHostState, which owns
 * the messages it shows.
 */
package com.cyvilin.ui.settings

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

class ImportSnackbarHost(private val snackbar: SnackbarHostState) : @Composable () -> Unit {
    @Composable
    override fun invoke() { SnackbarHost(snackbar) }
}
