package com.cyvilin.data

/**
 * Every setting as the app reads it. The defaults are those of an empty store
 * ([PreferencesMapCollector] applies the same ones to missing keys).
 */
data class UserPreferences(
    val language: CalendarLanguage = CalendarLanguage.ENGLISH,
    val location: CalendarLocation = CalendarLocation.DIASPORA,
    val showParsha: Boolean = true,
    val showParshaWeekdays: Boolean = false,
    val showOmer: Boolean = true,
    val showGregorian: Boolean = true,
    val showZmanim: Boolean = false,
    val zmanimTimeFormat: ZmanimTimeFormat = ZmanimTimeFormat.TWELVE_HOUR,
    val zmanimLocationSource: ZmanimLocationSource = ZmanimLocationSource.GPS,
    val zmanimManualCity: String = "",
    val zmanimManualLat: Double = 0.0,
    val zmanimManualLng: Double = 0.0,
    val selectedZmanim: Set<String> = DEFAULT_SELECTED_ZMANIM,
    val readerTextSizeSp: Float = 18f,
    val learningPicks: Set<LearningPick> = LearningPicks.migrate(null, null, null, null),
    val showElulTehillim: Boolean = true,
    val prefetchNetwork: PrefetchNetwork = PrefetchNetwork.WIFI,
    val prefetchTehillimDays: Int = 7,
    val prefetchParshaWeeks: Int = 3,
    val widgetOpacityPercent: Int = 60,
    val readerOpacityPercent: Int = 50,
    val opacityLinked: Boolean = false,
    val candleLightingOffsetMinutes: Int = 18,
    val havdalahOpinion: HavdalahOpinion = HavdalahOpinion.STANDARD_8_5,
    val showShabbatBanner: Boolean = true,
    val showCelestialArc: Boolean = true,
    val setupDone: Boolean = false,
    val nusach: Nusach = Nusach.ASHKENAZ,
    val prayerButtonsShown: Boolean = true,
    val prayerButtons: Set<String> = PrayerButton.ALL_KEYS,
    val siddurSections: Set<String> = SiddurSection.ALL_KEYS,
    val personalDates: List<PersonalDate> = emptyList(),
    val personalSilenced: Set<String> = emptySet(),
    val personalAlerted: Set<String> = emptySet(),
    val shulTimes: List<ShulLine> = emptyList(),
) {
    /** The learning picks in declaration order, which is also the order they are shown in. */
    fun orderedPicks(): List<LearningPick> = LearningPick.values().filter { it in learningPicks }
}

/** Every zman key that [ZmanimRepository] computes: all are shown until the user chooses. */
val DEFAULT_SELECTED_ZMANIM: Set<String> = setOf(
    "alot_hashachar", "misheyakir", "hanetz", "sof_zman_shema_gra", "sof_zman_shema_mga",
    "sof_zman_tefilla_gra", "sof_zman_tefilla_mga", "chatzot", "mincha_gedola", "mincha_ketana",
    "plag_hamincha", "shkiah", "tzet_hakochavim", "tzet_rabbeinu_tam", "candle_lighting",
    "havdalah", "havdalah_rt",
)
