/*
 * The settings screens' view model: the stored preferences as state, and the edits the screens
 * make, each run on the repository in the view model's scope so it outlives the screen.
 */
package com.cyvilin.ui.settings

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyvilin.data.PersonalDate
import com.cyvilin.data.PersonalMode
import com.cyvilin.data.PrefetchNetwork
import com.cyvilin.data.SettingsBackup
import com.cyvilin.data.SettingsShare
import com.cyvilin.data.SharePart
import com.cyvilin.data.Shared
import com.cyvilin.data.ShulLine
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.detectAndSaveNearestCity
import com.cyvilin.receiver.refreshShown
import com.cyvilin.service.TextPrefetch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SettingsViewModel(app: Application) : AndroidViewModel(app) {

    /** Internal, not private: the backup and share extensions in other files use it. */
    internal val prefsRepo = UserPreferencesRepository(app)

    val preferences: StateFlow<UserPreferences> = prefsRepo.preferences
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserPreferences())

    /** The last result or error to tell the user; null once shown. */
    val message = MutableStateFlow<String?>(null)

    /** A share code or file read for import, waiting for the user's review. */
    val incoming = MutableStateFlow<Shared?>(null)

    /** Runs one repository edit, then refreshes the card and widgets; the screens' options all go through here. */
    fun edit(change: suspend UserPreferencesRepository.() -> Unit): Job =
        viewModelScope.launch { prefsRepo.change(); refreshShown(getApplication()) }

    /** Stores the prefetch network and reschedules the jobs for it, fetching at once unless OFF. */
    fun choosePrefetchNetwork(network: PrefetchNetwork) {
        edit { updatePrefetchNetwork(network); TextPrefetch.schedule(getApplication(), network, runNow = true) }
    }

    fun detectNearestCity() {
        viewModelScope.launch { runCatching { detectAndSaveNearestCity(getApplication()) } }
    }

    fun exportSettings(uri: Uri) {
        viewModelScope.launch {
            runCatching { exportSettingsTo(uri) }
                .onSuccess { showShareMessage("Settings saved") }
                .onFailure { showShareMessage("Could not save: ${it.message}") }
        }
    }

    fun importSettings(uri: Uri) {
        viewModelScope.launch {
            runCatching { importSettingsFrom(uri) }
                .onSuccess { showShareMessage("$it settings restored"); refreshShown(getApplication()) }
                .onFailure { showShareMessage("Not a settings file: ${it.message}") }
        }
    }

    /** A code or settings file's text; what isn't one is told, not loaded. */
    fun loadShareText(text: String) {
        try {
            incoming.value = SettingsShare.parse(text)
        } catch (e: IllegalArgumentException) {
            showShareMessage(e.message ?: "Not a settings code")
        }
    }

    fun loadShareImage(uri: Uri) {
        viewModelScope.launch {
            loadShareImageText(uri)?.let(::loadShareText) ?: showShareMessage("No code found in the picture")
        }
    }

    fun loadShareUri(uri: Uri) {
        viewModelScope.launch {
            runCatching { loadShareUriText(uri) }
                .onSuccess(::loadShareText)
                .onFailure { showShareMessage("Could not read the file: ${it.message}") }
        }
    }

    /** Leaves the review without applying anything. */
    fun clearIncoming() {
        incoming.value = null
    }

    /** Applies the reviewed parts, tells how many settings changed, and ends the review. */
    fun applyIncoming(parts: Set<SharePart>, mode: PersonalMode) {
        val shared = incoming.value ?: return
        viewModelScope.launch {
            runCatching { prefsRepo.applyShared(shared, parts, mode) }
                .onSuccess { showShareMessage("$it settings imported"); incoming.value = null; refreshShown(getApplication()) }
                .onFailure { showShareMessage("Could not import: ${it.message}") }
        }
    }

    /** The stored settings of the chosen parts; the raw values, as the backup file holds them. */
    private suspend fun shareSelection(chosen: Set<SharePart>): Shared =
        SettingsShare.select(SettingsBackup.fromJson(prefsRepo.exportSettingsJson()), chosen)

    /** The code of the chosen parts; personal dates go by file only, so they are left out. */
    suspend fun shareCode(chosen: Set<SharePart>): String? =
        (chosen - SharePart.PERSONAL).takeIf { it.isNotEmpty() }?.let { SettingsShare.toCode(shareSelection(it)) }

    /** Writes the chosen parts as a settings file in the cache folder the FileProvider serves. */
    suspend fun shareFile(chosen: Set<SharePart>): Uri {
        val text = SettingsShare.toFile(shareSelection(chosen))
        val file = withContext(Dispatchers.IO) {
            File(getApplication<Application>().cacheDir, "shared").apply { mkdirs() }
                .resolve("hebrew-calendar-settings.json").apply { writeText(text) }
        }
        return FileProvider.getUriForFile(getApplication(), "com.cyvilin.share", file)
    }

    fun showShareMessage(text: String) {
        message.value = text
    }

    fun savePersonalDate(date: PersonalDate) {
        edit { this.savePersonalDate(date) }
    }

    fun deletePersonalDate(id: String) {
        edit { this.deletePersonalDate(id) }
    }

    /** Replaces the line with the same id, or adds it at the end. */
    fun upsertShulLine(line: ShulLine) {
        edit {
            val lines = preferences.first().shulTimes
            updateShulTimes(
                if (lines.any { it.id == line.id }) lines.map { if (it.id == line.id) line else it } else lines + line,
            )
        }
    }

    fun removeShulLine(id: String) {
        edit { updateShulTimes(preferences.first().shulTimes.filterNot { it.id == id }) }
    }
}
