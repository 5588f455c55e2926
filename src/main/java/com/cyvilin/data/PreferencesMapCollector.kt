/*
 * Adapts a flow of raw DataStore preferences into UserPreferences. Each value passed to emit is
 * cast to Preferences, built into one fully populated UserPreferences, and forwarded to the
 * wrapped collector. Every absent key falls back to a fixed default, so an empty store still
 * yields a complete object. Enum-valued settings are read back by matching the stored constant
 * name, the same names that the update transforms in this package write.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps no state besides the downstream collector, and each upstream value is mapped on its own,
 * so emissions pass through one-for-one and in order.
 */
class PreferencesMapCollector<T>(
    private val collector: FlowCollector<UserPreferences>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is not checked at compile time, so the upstream must really deliver Preferences;
        // otherwise this cast throws ClassCastException and collection fails before anything is
        // forwarded.
        val prefs = value as Preferences
        // Each enum lookup uses firstOrNull, so a stored name that matches no current constant
        // falls back to the default instead of throwing. Prayer buttons and siddur sections are
        // kept as opt-out sets. For example, with ALL_KEYS {a, b, c} and a stored off set {b}, the
        // effective set is {a, c}. An off key that is not in ALL_KEYS simply has no effect.
        collector.emit(
            UserPreferences(
                language = prefs[PreferenceKeys.LANGUAGE]?.let { stored ->
                    CalendarLanguage.entries.firstOrNull { it.name == stored }
                } ?: CalendarLanguage.ENGLISH,
                location = prefs[PreferenceKeys.LOCATION]?.let { stored ->
                    CalendarLocation.entries.firstOrNull { it.name == stored }
                } ?: CalendarLocation.DIASPORA,
                showParsha = prefs[PreferenceKeys.SHOW_PARSHA] ?: true,
                showParshaWeekdays = prefs[PreferenceKeys.SHOW_PARSHA_WEEKDAYS] ?: false,
                showOmer = prefs[PreferenceKeys.SHOW_OMER] ?: true,
                showGregorian = prefs[PreferenceKeys.SHOW_GREGORIAN] ?: true,
                showZmanim = prefs[PreferenceKeys.SHOW_ZMANIM] ?: false,
                zmanimTimeFormat = prefs[PreferenceKeys.ZMANIM_TIME_FORMAT]?.let { stored ->
                    ZmanimTimeFormat.entries.firstOrNull { it.name == stored }
                } ?: ZmanimTimeFormat.TWELVE_HOUR,
                zmanimLocationSource = prefs[PreferenceKeys.ZMANIM_LOCATION_SOURCE]?.let { stored ->
                    ZmanimLocationSource.entries.firstOrNull { it.name == stored }
                } ?: ZmanimLocationSource.GPS,
                zmanimManualCity = prefs[PreferenceKeys.ZMANIM_MANUAL_CITY] ?: "",
                zmanimManualLat = prefs[PreferenceKeys.ZMANIM_MANUAL_LAT] ?: 0.0,
                zmanimManualLng = prefs[PreferenceKeys.ZMANIM_MANUAL_LNG] ?: 0.0,
                selectedZmanim = prefs[PreferenceKeys.SELECTED_ZMANIM] ?: DEFAULT_SELECTED_ZMANIM,
                readerTextSizeSp = prefs[PreferenceKeys.READER_TEXT_SIZE] ?: 18f,
                learningPicks = prefs.effectiveLearningPicks(),
                showElulTehillim = prefs[PreferenceKeys.SHOW_ELUL_TEHILLIM] ?: true,
                prefetchNetwork = prefs[PreferenceKeys.PREFETCH_NETWORK]?.let { stored ->
                    PrefetchNetwork.entries.firstOrNull { it.name == stored }
                } ?: PrefetchNetwork.WIFI,
                prefetchTehillimDays = prefs[PreferenceKeys.PREFETCH_TEHILLIM_DAYS] ?: 7,
                prefetchParshaWeeks = prefs[PreferenceKeys.PREFETCH_PARSHA_WEEKS] ?: 3,
                widgetOpacityPercent = prefs[PreferenceKeys.WIDGET_OPACITY] ?: 60,
                readerOpacityPercent = prefs[PreferenceKeys.READER_OPACITY] ?: 50,
                opacityLinked = prefs[PreferenceKeys.OPACITY_LINKED] ?: false,
                candleLightingOffsetMinutes = prefs[PreferenceKeys.CANDLE_LIGHTING_OFFSET] ?: 18,
                havdalahOpinion = prefs[PreferenceKeys.HAVDALAH_OPINION]?.let { stored ->
                    HavdalahOpinion.entries.firstOrNull { it.name == stored }
                } ?: HavdalahOpinion.STANDARD_8_5,
                showShabbatBanner = prefs[PreferenceKeys.SHOW_SHABBAT_BANNER] ?: true,
                showCelestialArc = prefs[PreferenceKeys.SHOW_CELESTIAL_ARC] ?: true,
                setupDone = prefs[PreferenceKeys.SETUP_DONE] ?: false,
                nusach = prefs[PreferenceKeys.NUSACH]?.let { stored ->
                    Nusach.entries.firstOrNull { it.name == stored }
                } ?: Nusach.ASHKENAZ,
                prayerButtonsShown = prefs[PreferenceKeys.PRAYER_BUTTONS_ON] ?: true,
                // Stored as the "off" opt-out set; the effective "on" set is
                // every button not excluded.
                prayerButtons = PrayerButton.ALL_KEYS - (prefs[PreferenceKeys.PRAYER_BUTTONS_OFF] ?: emptySet()),
                // Same opt-out shape for the siddur's section buttons — every
                // section not muted, so a new section shows up by default.
                siddurSections = SiddurSection.ALL_KEYS - (prefs[PreferenceKeys.SIDDUR_SECTIONS_OFF] ?: emptySet()),
                personalDates = PersonalDates.decode(prefs[PreferenceKeys.PERSONAL_DATES]),
                personalSilenced = decodeOccurrenceKeys(prefs[PreferenceKeys.PERSONAL_SILENCED]),
                personalAlerted = decodeOccurrenceKeys(prefs[PreferenceKeys.PERSONAL_ALERTED]),
                shulTimes = ShulTimes.decode(prefs[PreferenceKeys.SHUL_TIMES]),
            )
        )
    }
}
