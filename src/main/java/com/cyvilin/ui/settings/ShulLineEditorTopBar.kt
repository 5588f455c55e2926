/*
 * Draws the top app bar for the screen that creates or edits a ShulLine, with title, cancel and
 * save labels in Hebrew or English. Both buttons end by calling onDone. Only Save first passes a
 * non-null draft to viewModel.addOrReplaceShulLine, and it can be tapped only while canSave is
 * true. Every value is read from the constructor's fields, so changed values need a new instance
 * to show.
 */
package com.cyvilin.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

import com.cyvilin.data.ShulLine

internal class ShulLineEditorTopBar(
    private val lineId: String?,
    private val hebrew: Boolean,
    private val onDone: () -> Unit,
    private val canSave: Boolean,
    private val draft: ShulLine?,
    private val viewModel: SettingsViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The container colour is set to the theme's surface colour instead of the default top bar
        // colour.
        TopAppBar(
            title = {
                // A missing line id means a new line is being created.
                Text(
                    if (lineId == null) {
                        if (hebrew) "זמן חדש" else "New time"
                    } else {
                        if (hebrew) "עריכה" else "Edit time"
                    },
                )
            },
            navigationIcon = {
                IconButton(onClick = onDone) {
                    // The AutoMirrored arrow flips in right-to-left layouts, and tapping it calls
                    // onDone without saving the draft.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = if (hebrew) "ביטול" else "Cancel",
                    )
                }
            },
            actions = {
                TextButton(
                    enabled = canSave,
                    onClick = {
                        draft?.let { viewModel.addOrReplaceShulLine(it) }
                        onDone()
                    },
                ) {
                    Text(if (hebrew) "שמירה" else "Save")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        )
    }
}
