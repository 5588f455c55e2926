/*
 * Drives a calendar screen: it keeps month navigation state for a grid labeled by either Hebrew or
 * Gregorian months, and builds a detail bundle for a selected day. Preferences come from
 * UserPreferencesRepository. grid() turns a preferences value and a View into a MonthGrid, while
 * step, today, jumpTo and toggleMode each replace the single _view state. select moves the view to
 * the tapped date and then, on a coroutine, reads one preferences snapshot, computes dayDetail off
 * the main thread, publishes it, and afterwards patches in the Sefaria parsha. Each select cancels
 * the previous detail job before starting a new one.
 */
package com.cyvilin.ui.calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyvilin.data.AgendaItem
import com.cyvilin.data.BirkatHaLevanaInfo
import com.cyvilin.data.CalendarLanguage
import com.cyvilin.data.CalendarLocation
import com.cyvilin.data.CalendarMonths
import com.cyvilin.data.CelestialArcData
import com.cyvilin.data.CelestialCalculator
import com.cyvilin.data.DayReadings
import com.cyvilin.data.ElulTehillim
import com.cyvilin.data.FastSchedule
import com.cyvilin.data.HebrewCalendarRepository
import com.cyvilin.data.HebrewDateInfo
import com.cyvilin.data.MonthGrid
import com.cyvilin.data.MoonPhaseInfo
import com.cyvilin.data.ParshaRef
import com.cyvilin.data.SefariaRepository
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.ShabbatTimesResult
import com.cyvilin.data.TehillimPortion
import com.cyvilin.data.TehillimSchedule
import com.cyvilin.data.UserPreferences
import com.cyvilin.data.UserPreferencesRepository
import com.cyvilin.data.ZmanEntry
import com.cyvilin.data.ZmanimRepository
import com.cyvilin.data.detectAndSaveNearestCity
import com.kosherjava.zmanim.ComplexZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import com.kosherjava.zmanim.util.GeoLocation
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class CalendarViewModel(app: Application) : AndroidViewModel(app) {

    private val prefsRepo = UserPreferencesRepository(app)
    private val calRepo = HebrewCalendarRepository()
    private val zmanimRepo = ZmanimRepository()
    private val sefaria = SefariaRepository(app)

    /**
     * Until a collector subscribes this holds the UserPreferences() defaults; the upstream stays
     * shared for 5 seconds after the last subscriber leaves.
     */
    val prefs: StateFlow<UserPreferences> = prefsRepo.preferences
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPreferences())

    /** false = setup not completed; null until the preferences are loaded. */
    val setupDone: StateFlow<Boolean?> = prefsRepo.preferences
        .map { it.setupDone }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The stored flag comes back through prefsRepo.preferences, so setupDone turns true without
     * being set here.
     */
    fun finishSetup() = viewModelScope.launch { prefsRepo.updateSetupDone(true) }

    /** State of the nearest-city detection. */
    val cityDetect = MutableStateFlow(CityDetect.IDLE)
    enum class CityDetect { IDLE, WORKING, FAILED }

    /** One-shot detect → nearby major city, saved to the preferences. */
    fun detectCity() = viewModelScope.launch {
        // WORKING is set before the suspending call. Success returns to IDLE rather than to a
        // separate done state, so observers only learn "running" or "failed". A later call moves
        // FAILED back to WORKING.
        cityDetect.value = CityDetect.WORKING
        try {
            detectAndSaveNearestCity(getApplication())
            cityDetect.value = CityDetect.IDLE
        } catch (e: Exception) {
            cityDetect.value = CityDetect.FAILED
        }
    }

    // ---- navigation state -------------------------------------------------

    data class View(
        val hebrewMode: Boolean = true,           // grid labeled in Hebrew months?
        val hYear: Int,
        val hMonth: Int,
        val gYear: Int,
        val gMonth: Int,
    )

    /**
     * The view starts in Hebrew mode on the current month, with both the Hebrew and the Gregorian
     * pair taken from today.
     */
    private val _view = MutableStateFlow(
        run {
            val jd = JewishDate()
            val today = LocalDate.now()
            View(
                hebrewMode = true,
                hYear = jd.jewishYear, hMonth = jd.jewishMonth,
                gYear = today.year, gMonth = today.monthValue
            )
        }
    )
    val view: StateFlow<View> = _view

    // ---- day detail -------------------------------------------------------

    /**
     * Everything the detail panel shows for one day, computed from a single
     * preferences snapshot.
     */
    data class DayDetail(
        val info: HebrewDateInfo,
        val date: LocalDate,
        val weekday: String,
        val zmanim: List<ZmanEntry>,
        val hasLocation: Boolean,
        val tehillim: TehillimPortion,
        val elulRef: String?,
        val parsha: ParshaRef?,
        val parshaLoading: Boolean,
        val shabbatTimes: ShabbatTimesResult?,
        val celestialArc: CelestialArcData?,
        val moonInfo: MoonPhaseInfo,
        val birkatHaLevana: BirkatHaLevanaInfo,
        val latitude: Double,
        val longitude: Double,
        val personal: List<AgendaItem> = emptyList(),
        val special: DayReadings? = null,
        val sunrise: Date? = null,
        val yomKippur: Boolean = false,
        val tonightYomTov: Boolean = false,
        val todayYomTov: Boolean = false,
        val tonightRoshHashanah: Boolean = false,
    )

    private val _detail = MutableStateFlow<DayDetail?>(null)
    val detail: StateFlow<DayDetail?> = _detail
    private var detailJob: Job? = null

    /** The month grid for the current view, with personal dates overlaid. */
    fun grid(p: UserPreferences, v: View, today: LocalDate = LocalDate.now()): MonthGrid {
        val israel = p.location == CalendarLocation.ISRAEL
        val hebrew = p.language == CalendarLanguage.HEBREW
        // Only the pair that matches the mode drives the grid; the other pair is ignored here.
        val g = if (v.hebrewMode)
            CalendarMonths.hebrewMonth(v.hYear, v.hMonth, israel, hebrew, today)
        else
            CalendarMonths.gregorianMonth(v.gYear, v.gMonth, israel, hebrew, today)
        // Personal dates are overlaid on whichever grid was built.
        return CalendarMonths.withPersonal(g, p.personalDates)
    }

    /** Keep the off-mode anchor in sync with the mode's own month. */
    private fun synced(v: View): View = if (v.hebrewMode) {
        // Only the off-mode pair is recomputed; the pair for the current mode is the source and
        // stays as given.
        val (gy, gm) = CalendarMonths.gregorianAnchor(v.hYear, v.hMonth)
        v.copy(gYear = gy, gMonth = gm)
    } else {
        val (hy, hm) = CalendarMonths.hebrewAnchor(v.gYear, v.gMonth)
        v.copy(hYear = hy, hMonth = hm)
    }

    /** Step by one month in the displayed mode (delta = ±1). */
    fun step(delta: Int) {
        val v = _view.value
        val nv = if (v.hebrewMode) {
            val (y, m) = if (delta > 0) CalendarMonths.nextHebrewMonth(v.hYear, v.hMonth)
            else CalendarMonths.prevHebrewMonth(v.hYear, v.hMonth)
            v.copy(hYear = y, hMonth = m)
        } else {
            // Starting from day 1 avoids clamping the day of the month, and the year rolls over:
            // December 2024 with delta 1 gives January 2025.
            val month = LocalDate.of(v.gYear, v.gMonth, 1).plusMonths(delta.toLong())
            v.copy(gYear = month.year, gMonth = month.monthValue)
        }
        _view.value = synced(nv)
    }

    /**
     * Both pairs are set straight from today, so no synced call is needed; the current mode is
     * kept.
     */
    fun today() {
        val jd = JewishDate()
        val today = LocalDate.now()
        _view.value = _view.value.copy(
            hYear = jd.jewishYear, hMonth = jd.jewishMonth,
            gYear = today.year, gMonth = today.monthValue
        )
    }

    /** Month/year picker (Hebrew year & month, or Gregorian). */
    fun jumpTo(hebrewMode: Boolean, year: Int, month: Int) {
        // The chosen mode is stored along with its year and month, then synced fills in the other
        // pair.
        val v = _view.value
        _view.value = synced(
            if (hebrewMode) v.copy(hebrewMode = true, hYear = year, hMonth = month)
            else v.copy(hebrewMode = false, gYear = year, gMonth = month)
        )
    }

    /** Top-of-screen toggle: grid becomes Gregorian (and vice versa), anchored. */
    fun toggleMode() {
        // No resync happens here, because every other update leaves both pairs describing the same
        // month.
        _view.value = _view.value.copy(hebrewMode = !_view.value.hebrewMode)
    }

    /**
     * All the day's data in one bundle (one fresh preference snapshot).
     * Without a position there are no zmanim; hasLocation reports that.
     */
    private fun dayDetail(date: LocalDate, p: UserPreferences): DayDetail {
        // The day is taken as local midnight in the system time zone, as a java.util.Date for the
        // calendar libraries.
        val javaDate = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant())
        val lat = p.zmanimManualLat
        val lng = p.zmanimManualLng
        val tz = TimeZone.getDefault()
        // A stored position of exactly 0.0, 0.0 counts as none. Then zmanim are empty, the
        // Shabbat, celestial and sunrise values are null, and Birkat HaLevana gets a placeholder.
        val hasLoc = !(lat == 0.0 && lng == 0.0)
        val hebrew = p.language == CalendarLanguage.HEBREW
        val israel = p.location == CalendarLocation.ISRAEL
        // Fast begin and end times are formatted with the user's time format and then labelled;
        // without a position, or when getFastTimes returns null, the fast has no times.
        val info = calRepo.getDateInfo(
            javaDate, p.language, p.location, true,
            // the fasts' times depend on the position — without one there are none
            fastTimesFor = { type, date ->
                if (hasLoc)
                    zmanimRepo.getFastTimes(type, lat, lng, tz, date)?.let {
                        FastSchedule.label(
                            zmanimRepo.formatTime(it.begin, p.zmanimTimeFormat),
                            zmanimRepo.formatTime(it.end, p.zmanimTimeFormat)
                        )
                    }
                else null
            }
        )
        // Elevation is always passed as 0.0 here and in the other position-based calculations
        // below.
        val zmanim = if (!hasLoc) emptyList() else zmanimRepo.getZmanim(
            lat, lng, 0.0, tz, javaDate, p.selectedZmanim,
            p.zmanimTimeFormat, israel, p.candleLightingOffsetMinutes,
            p.havdalahOpinion
        ).entries
        val shabbat = if (!hasLoc) null
            else ShabbatTimes.calculate(
                javaDate, lat, lng, 0.0, tz, israel,
                p.candleLightingOffsetMinutes, p.havdalahOpinion
            )
        // The arc also needs the showCelestialArc preference.
        val celestial = if (!hasLoc || !p.showCelestialArc) null
            else CelestialCalculator.calculate(
            lat, lng, 0.0, tz, javaDate, isHebrew = hebrew)
        // jd supplies the Hebrew day of the month, the month's length and the month, for the
        // Tehillim and Elul portions.
        val jd = JewishDate(javaDate)

        // Even with a position, the library's sunrise can be null where it finds none for that
        // date.
        val sunrise = if (!hasLoc) null else {
            val loc = GeoLocation("User Location", lat, lng, 0.0, tz)
            val zcal = ComplexZmanimCalendar(loc)
            zcal.calendar.time = javaDate
            zcal.sunrise
        }
        val jCal = JewishCalendar(javaDate)
        val isYomKippur = jCal.yomTovIndex == JewishCalendar.YOM_KIPPUR || jCal.yomTovIndex == JewishCalendar.EREV_YOM_KIPPUR

        // inIsrael is set because Yom Tov days differ between Israel and the Diaspora. calNight
        // uses the next civil date, since the Hebrew day that begins tonight falls on tomorrow's
        // date. For example, on Erev Rosh Hashanah, calNight reports ROSH_HASHANA, so
        // tonightRoshHashanah is true.
        val cal = JewishCalendar(javaDate).apply { inIsrael = israel }
        val tomorrow = Date.from(date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant())
        val calNight = JewishCalendar(tomorrow).apply { inIsrael = israel }
        
        // For moon phase use the current time if the day is today, otherwise noon
        val now = if (date == LocalDate.now()) {
            java.util.Date()
        } else {
            java.util.Date.from(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant())
        }
        val moon = com.cyvilin.data.LunarCalculator.getMoonPhase(now, hebrew)
        // Without a position, the info is fixed to false, null, null and an empty text.
        val birkat = if (!hasLoc) BirkatHaLevanaInfo(false, null, null, "") else com.cyvilin.data.LunarCalculator.calculateBirkatHaLevana(javaDate, lat, lng, 0.0, tz, hebrew)

        return DayDetail(
            info = info,
            date = date,
            weekday = date.dayOfWeek.getDisplayName(
                TextStyle.FULL,
                if (p.language == CalendarLanguage.HEBREW) Locale("he") else Locale.ENGLISH
            ),
            zmanim = zmanim,
            hasLocation = hasLoc,
            tehillim = TehillimSchedule.portionFor(jd.jewishDayOfMonth, jd.daysInJewishMonth),
            elulRef = if (p.showElulTehillim)
                ElulTehillim.portionFor(jd.jewishMonth, jd.jewishDayOfMonth)?.sefariaRef else null,
            parsha = null,        // filled in afterwards by the parsha lookup
            parshaLoading = true,
            shabbatTimes = shabbat,
            celestialArc = celestial,
            moonInfo = moon,
            birkatHaLevana = birkat,
            latitude = lat,
            longitude = lng,
            personal = com.cyvilin.data.PersonalAgenda.onDay(p.personalDates, date),
            special = com.cyvilin.data.SpecialReadings.forDate(date, p.location == CalendarLocation.ISRAEL, p.nusach),
            sunrise = sunrise,
            yomKippur = isYomKippur,
            tonightYomTov = calNight.isYomTovAssurBemelacha,
            todayYomTov = cal.isYomTovAssurBemelacha,
            tonightRoshHashanah = calNight.yomTovIndex == JewishCalendar.ROSH_HASHANA
        )
    }

    /**
     * Tapping any cell jumps to THAT day's month and opens its details. The
     * calculated part lands first and the Sefaria parsha fills in afterwards.
     */
    fun select(date: LocalDate?) {
        // Cancelling first stops the previous day's job before the detail is cleared or replaced.
        detailJob?.cancel()
        if (date == null) { _detail.value = null; return }
        // Both pairs are set from the tapped date, so a spillover cell shows its own month.
        _view.value = _view.value.let {
            val jd = JewishDate().apply {
                // JewishDate takes a zero-based Gregorian month, hence minus one: 2024-03-15
                // passes month 2.
                setGregorianDate(date.year, date.monthValue - 1, date.dayOfMonth)
            }
            it.copy(gYear = date.year, gMonth = date.monthValue, hYear = jd.jewishYear, hMonth = jd.jewishMonth)
        }
        detailJob = viewModelScope.launch {
            // One stored snapshot serves the calculated layer and the parsha lookup; read from the
            // store, since prefs holds the defaults until the screen subscribes (a "date" extra
            // is handled in onCreate, before that).
            val p = prefsRepo.preferences.first()
            // calculated layer
            _detail.value = withContext(Dispatchers.Default) { dayDetail(date, p) }
            // the coming Saturday's Sefaria parsha
            val saturday = date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
            val diaspora = p.location == CalendarLocation.DIASPORA
            // A failed lookup gives a null parsha but still ends the loading state on the next
            // line.
            val parsha = sefaria.parshaFor(saturday, diaspora).getOrNull()
            // The patch copies whatever detail is current; if it has been cleared to null in the
            // meantime, it stays null.
            _detail.value = _detail.value?.copy(parsha = parsha, parshaLoading = false)
        }
    }

}
