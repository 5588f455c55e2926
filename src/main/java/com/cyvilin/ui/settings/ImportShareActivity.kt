package com.cyvilin.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.ComponentActivity

/**
 * Receives a settings file from a view or share intent and forwards its Uri
 * to the import route of [SettingsActivity].
 */
class ImportShareActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // View intents carry the file in data and share intents in EXTRA_STREAM; data wins when
        // both are set.
        val uri = intent?.data ?: intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val forward = SettingsActivity.newRouteIntent(this, "import_settings").apply {
            if (uri != null) {
                // Pass the read grant on to the settings screen.
                data = uri
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        startActivity(forward)
        // This screen only forwards the Uri, so it closes at once.
        finish()
    }
}
