package com.cyvilin.ui.settings

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import com.cyvilin.data.QrCodes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the QR code off the image at [uri] back to its text, off the main thread. Returns null
 * instead of throwing if the image can't be opened or decoded.
 */
internal suspend fun SettingsViewModel.loadShareImageText(uri: Uri): String? =
  withContext(Dispatchers.IO) {
    // Catches every failure here, including a null stream or a QR decode error, and turns it into
    // null.
    runCatching {
      val bitmap = getApplication<Application>().contentResolver.openInputStream(uri)!!.use { input ->
        BitmapFactory.decodeStream(input)
      }
      // decodeStream returns null for bytes that aren't an image.
      bitmap?.let { QrCodes.decode(it) }
    }.getOrNull()
  }
