package com.cyvilin.ui.settings

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the text a Share delivered as a Uri. */
internal suspend fun SettingsViewModel.loadShareUriText(uri: Uri): String =
  withContext(Dispatchers.IO) {
    // Unlike the image loader, failures here throw. The text is decoded as UTF-8.
    getApplication<Application>().contentResolver.openInputStream(uri)!!.use { input ->
      input.readBytes().decodeToString()
    }
  }
