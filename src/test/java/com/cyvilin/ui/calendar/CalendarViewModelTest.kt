/* The calendar view model's rules: month steps through a Hebrew leap year in step with the Gregorian month, and selection. */
package com.cyvilin.ui.calendar

import android.os.Looper
import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarViewModelTest {
    private val vm = CalendarViewModel(RuntimeEnvironment.getApplication())

    private fun shown() = vm.view.value.run { listOf(hYear, hMonth, gYear, gMonth) }

    @Test
    fun hebrewStepsPassBothAdarsAndKeepTheGregorianMonth() {
        // 5784 was a leap year: 1 Adar I = 10 Feb 2024, 1 Adar II = 11 Mar 2024, 1 Nisan = 9 Apr 2024.
        vm.jumpTo(true, 5784, JewishDate.ADAR)
        assertEquals(listOf(5784, JewishDate.ADAR, 2024, 2), shown())
        vm.step(1)
        assertEquals(listOf(5784, JewishDate.ADAR_II, 2024, 3), shown())
        vm.step(1)
        assertEquals(listOf(5784, JewishDate.NISSAN, 2024, 4), shown())
        // Elul 5784 precedes Tishrei 5785 (3 Oct 2024); Elul began on 4 Sep 2024.
        vm.jumpTo(true, 5785, JewishDate.TISHREI)
        vm.step(-1)
        assertEquals(listOf(5784, JewishDate.ELUL, 2024, 9), shown())
        // A Gregorian step over the year's end; the Hebrew month of 1 Jan 2025 is Teves 5785.
        vm.toggleMode()
        vm.jumpTo(false, 2024, 12)
        vm.step(1)
        assertEquals(listOf(5785, JewishDate.TEVES, 2025, 1), shown())
    }

    @Test
    fun selectingADayGivesItsDetailAndNullClearsIt() {
        // 11 March 2024 was 1 Adar II 5784 (Purim, 14 Adar II, fell on 24 March).

        vm.select(LocalDate.of(2024, 3, 11))
        repeat(100) { if (vm.detail.value != null) return@repeat; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("1 Adar II, 5784", vm.detail.value!!.info.hebrewDateString)
        // In Hebrew mode the selection moves the Gregorian anchor to the day's month.
        assertEquals(listOf(2024, 3), vm.view.value.run { listOf(gYear, gMonth) })
        vm.select(null)
        assertNull(vm.detail.value)
    }
}
