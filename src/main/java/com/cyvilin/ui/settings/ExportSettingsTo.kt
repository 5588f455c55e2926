package com.cyvilin.ui.settings

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Backup / restore ──
// The prefs repo owns the JSON; the ViewModel just shuttles bytes between it and a document Uri.

/** Writes the backup JSON to [uri], truncating whatever was there. */
internal suspend fun SettingsViewModel.exportSettingsTo(uri: Uri) = withContext(Dispatchers.IO) {
  val json = prefsRepo.exportSettingsJson()
  // Mode "wt" truncates, so a shorter backup leaves no stale tail of an older one. A null stream
  // throws.
  getApplication<Application>().contentResolver.openOutputStream(uri, "wt")!!.use { out ->
    out.write(json.toByteArray(Charsets.UTF_8))
  }
}
