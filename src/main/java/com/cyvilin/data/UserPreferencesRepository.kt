package com.cyvilin.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * The user's settings in a Preferences DataStore. Every screen, widget and job makes its own
 * repository; they share one store per settings file, as DataStore allows only one.
 */
class UserPreferencesRepository(context: Context) {

    private val dataStore: DataStore<Preferences> =
        context.applicationContext.preferencesDataStoreFile(STORE_NAME).let { file ->
            stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
        }

    /** The settings, read again on every change. */
    val preferences: Flow<UserPreferences> = flow { dataStore.data.collect(PreferencesMapCollector(this)) }

    /** Writes one value under its key [name], the key's type taken from the value's. */
    fun put(preferences: MutablePreferences, name: String, value: Any) {
        when (value) {
            is Boolean -> preferences[booleanPreferencesKey(name)] = value
            is Int -> preferences[intPreferencesKey(name)] = value
            is Long -> preferences[longPreferencesKey(name)] = value
            is Float -> preferences[floatPreferencesKey(name)] = value
            is Double -> preferences[doublePreferencesKey(name)] = value
            is String -> preferences[stringPreferencesKey(name)] = value
            is Set<*> -> preferences[stringSetPreferencesKey(name)] = value.map { it.toString() }.toSet()
            else -> throw IllegalArgumentException("No preference type for $name: ${value::class}")
        }
    }

    /** Writes one setting that has no edit of its own (language, location, show flags...). */
    suspend fun update(name: String, value: Any) { dataStore.edit { put(it, name, value) } }

    suspend fun updateSetupDone(done: Boolean) { dataStore.edit { updateSetupDone(it, done) } }

    /** Saves a city as the zmanim position, which is then the one chosen by hand. */
    suspend fun updateZmanimManualLocation(city: String, lat: Double, lng: Double) {
        dataStore.edit {
            it[PreferenceKeys.ZMANIM_MANUAL_CITY] = city
            it[PreferenceKeys.ZMANIM_MANUAL_LAT] = lat
            it[PreferenceKeys.ZMANIM_MANUAL_LNG] = lng
            it[PreferenceKeys.ZMANIM_LOCATION_SOURCE] = ZmanimLocationSource.MANUAL.name
        }
    }

    suspend fun silence(key: String) { dataStore.edit { silence(it, key) } }

    suspend fun markAlerted(key: String) { dataStore.edit { markAlerted(it, key) } }

    suspend fun savePersonalDate(date: PersonalDate) { dataStore.edit { savePersonalDate(it, date) } }

    suspend fun deletePersonalDate(id: String) { dataStore.edit { deletePersonalDate(it, id) } }

    suspend fun updateNusach(nusach: Nusach) { dataStore.edit(NusachUpdate(nusach)) }

    suspend fun toggleLearningPick(pick: LearningPick) { dataStore.edit(LearningPickToggle(pick)) }

    suspend fun updateLearningPicks(picks: Set<LearningPick>) { dataStore.edit(LearningPicksUpdate(picks)) }

    suspend fun updateCandleLightingOffset(minutes: Int) { dataStore.edit(CandleLightingOffsetUpdate(minutes)) }

    suspend fun updateHavdalahOpinion(opinion: HavdalahOpinion) { dataStore.edit(HavdalahOpinionUpdate(opinion)) }

    suspend fun updateShowShabbatBanner(show: Boolean) { dataStore.edit { applyShowShabbatBanner(it, show) } }

    suspend fun updateShulTimes(times: List<ShulLine>) { dataStore.edit { applyShulTimes(it, times) } }

    suspend fun updateSiddurSection(on: Boolean, name: String) { dataStore.edit { applySiddurSection(it, on, name) } }

    /** While the two opacities are linked, the reader's follows the widget's, and back. */
    suspend fun updateWidgetOpacity(percent: Int) {
        dataStore.edit {
            applyWidgetOpacity(it, percent)
            if (it[PreferenceKeys.OPACITY_LINKED] == true) updateReaderOpacity(it, percent)
        }
    }

    suspend fun updateReaderOpacity(percent: Int) {
        dataStore.edit {
            updateReaderOpacity(it, percent)
            if (it[PreferenceKeys.OPACITY_LINKED] == true) applyWidgetOpacity(it, percent)
        }
    }

    suspend fun updateOpacityLinked(linked: Boolean) { dataStore.edit { updateOpacityLinked(it, linked) } }

    suspend fun updatePrayerButton(on: Boolean, key: String) { dataStore.edit { updatePrayerButton(it, on, key) } }

    suspend fun updatePrayerButtonsOn(on: Boolean) { dataStore.edit { updatePrayerButtonsOn(it, on) } }

    suspend fun updatePrefetchNetwork(network: PrefetchNetwork) { dataStore.edit { updatePrefetchNetwork(it, network) } }

    suspend fun updatePrefetchTehillimDays(days: Int) { dataStore.edit { updatePrefetchTehillimDays(it, days) } }

    suspend fun updatePrefetchParshaWeeks(weeks: Int) { dataStore.edit { updatePrefetchParshaWeeks(it, weeks) } }

    suspend fun updateReaderTextSize(sp: Float) { dataStore.edit { updateReaderTextSize(it, sp) } }

    suspend fun updateShowCelestialArc(show: Boolean) { dataStore.edit { updateShowCelestialArc(it, show) } }

    suspend fun updateShowElulTehillim(show: Boolean) { dataStore.edit { updateShowElulTehillim(it, show) } }

    /** Applies the chosen parts of a shared code or file; the number of settings changed. */
    suspend fun applyShared(shared: Shared, chosen: Set<SharePart>, mode: PersonalMode): Int {
        val n = Ref.IntRef()
        dataStore.edit { applyShared(it, shared, chosen, mode, n, this) }
        return n.element
    }

    /** Every stored setting as a settings file ([SettingsBackup]'s format). */
    suspend fun exportSettingsJson(): String =
        SettingsBackup.toJson(dataStore.data.first().asMap().mapKeys { it.key.name })

    /** Restores a settings file; the number of settings it restored. Throws when it isn't one. */
    suspend fun importSettingsJson(text: String): Int {
        val imported = SettingsBackup.fromJson(text)
        val values = Ref.ObjectRef<Map<String, Any>>()
        dataStore.edit { importSettingsJson(it, values, imported, this) }
        return values.element.size
    }

    private companion object {
        const val STORE_NAME = "settings"
        val stores = ConcurrentHashMap<String, DataStore<Preferences>>()
    }
}
