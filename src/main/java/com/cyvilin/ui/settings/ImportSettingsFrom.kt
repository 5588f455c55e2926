package com.cyvilin.ui.settings

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a backup JSON from [uri] and hands it to the prefs repo, returning the repo's result.
 * The open stream is scoped so it's closed deterministically.
 */
internal suspend fun SettingsViewModel.importSettingsFrom(uri: Uri): Int =
  withContext(Dispatchers.IO) {
    // Bytes are decoded as UTF-8. A null stream throws instead of importing empty text.
    val text = getApplication<Application>().contentResolver.openInputStream(uri)!!.use { input ->
      input.readBytes().decodeToString()
    }
    // Runs only after the stream has closed.
    prefsRepo.importSettingsJson(text)
  }
