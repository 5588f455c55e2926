/*
 * Declares one typed DataStore key per setting. The key's type fixes how its value is written and
 * read, so the same name declared under another type would not read back what was stored. Several
 * settings are encoded strings rather than native types: the learning picks, the personal dates
 * and the occurrence sets are each parsed by their own helper.
 */
package com.cyvilin.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * The DataStore keys of every setting. The names are the wire names of [SettingsShare.REGISTRY]
 * and of settings files, so renaming one breaks codes and backups already made.
 */
object PreferenceKeys {
    /**
     * Holds a CalendarLanguage constant name such as HEBREW, so renaming an enum constant also
     * orphans stored values.
     */
    val LANGUAGE = stringPreferencesKey("language")
    val LOCATION = stringPreferencesKey("location")
    val SHOW_PARSHA = booleanPreferencesKey("show_parsha")
    val SHOW_PARSHA_WEEKDAYS = booleanPreferencesKey("show_parsha_weekdays")
    val SHOW_OMER = booleanPreferencesKey("show_omer")
    val SHOW_GREGORIAN = booleanPreferencesKey("show_gregorian")
    val SHOW_ZMANIM = booleanPreferencesKey("show_zmanim")
    val ZMANIM_TIME_FORMAT = stringPreferencesKey("zmanim_time_format")
    val ZMANIM_LOCATION_SOURCE = stringPreferencesKey("zmanim_location_source")
    val ZMANIM_MANUAL_CITY = stringPreferencesKey("zmanim_manual_city")
    val ZMANIM_MANUAL_LAT = doublePreferencesKey("zmanim_manual_lat")
    val ZMANIM_MANUAL_LNG = doublePreferencesKey("zmanim_manual_lng")
    val SELECTED_ZMANIM = stringSetPreferencesKey("selected_zmanim")
    val READER_TEXT_SIZE = floatPreferencesKey("reader_text_size")

    // The checklist flags that learning_picks replaced; read only to migrate them.
    val SHOW_TEHILLIM_BUTTON = booleanPreferencesKey("show_tehillim_button")
    val SHOW_PARSHA_BUTTON = booleanPreferencesKey("show_parsha_button")
    val CHITAS_BUTTON_ON = booleanPreferencesKey("chitas_button_on")
    /**
     * effectiveLearningPicks hands this value, along with the three flags above, to
     * LearningPicks.migrate, which uses the flags only while this key has never been written.
     */
    val LEARNING_PICKS = stringPreferencesKey("learning_picks")

    val SHOW_ELUL_TEHILLIM = booleanPreferencesKey("show_elul_tehillim")
    val PREFETCH_NETWORK = stringPreferencesKey("prefetch_network")
    val PREFETCH_TEHILLIM_DAYS = intPreferencesKey("prefetch_tehillim_days")
    val PREFETCH_PARSHA_WEEKS = intPreferencesKey("prefetch_parsha_weeks")
    val WIDGET_OPACITY = intPreferencesKey("widget_opacity")
    val READER_OPACITY = intPreferencesKey("reader_opacity")
    val OPACITY_LINKED = booleanPreferencesKey("opacity_linked")
    val CANDLE_LIGHTING_OFFSET = intPreferencesKey("candle_lighting_offset")
    val HAVDALAH_OPINION = stringPreferencesKey("havdalah_opinion")
    val SHOW_SHABBAT_BANNER = booleanPreferencesKey("show_shabbat_banner")
    val SHOW_CELESTIAL_ARC = booleanPreferencesKey("show_celestial_arc")
    val SETUP_DONE = booleanPreferencesKey("setup_done")
    val NUSACH = stringPreferencesKey("nusach")
    val PRAYER_BUTTONS_OFF = stringSetPreferencesKey("prayer_buttons_off")
    val PRAYER_BUTTONS_ON = booleanPreferencesKey("prayer_buttons_on")
    val SIDDUR_SECTIONS_OFF = stringSetPreferencesKey("siddur_sections_off")
    /**
     * Holds a JSON array of PersonalDate. PersonalDates.edit returns null for text it can't read,
     * so a broken value is kept rather than replaced.
     */
    val PERSONAL_DATES = stringPreferencesKey("personal_dates")
    /**
     * Both hold one sorted JSON array string from encodeOccurrenceKeys, not a string set; a
     * missing or unreadable value decodes to an empty set.
     */
    val PERSONAL_SILENCED = stringPreferencesKey("personal_silenced")
    val PERSONAL_ALERTED = stringPreferencesKey("personal_alerted")
    val SHUL_TIMES = stringPreferencesKey("shul_times")
}
