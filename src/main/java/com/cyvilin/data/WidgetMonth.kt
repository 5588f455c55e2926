/*
 * Computes the widget's shown month as an immutable MonthAnchor in Hebrew or Gregorian reckoning:
 * current seeds it from a given date, step moves it, toggled switches calendars, and the caller
 * keeps the returned value.
 */
package com.cyvilin.data

import com.kosherjava.zmanim.hebrewcalendar.JewishDate
import java.time.LocalDate

/**
 * 桌面月历组件的月份翻动/格式切换——**纯状态推进**，无 Android 依赖
 * （只用 [java.time] + [JewishDate]）。
 *
 * 组件自己的"当前月"状态。今天月份由调用方传入的 [today] 给。
 */
object WidgetMonth {

    /** 以 [today] 为基准的组件初始月。 */
    fun current(hebrew: Boolean, today: LocalDate): MonthAnchor =
        if (hebrew) {
            // JewishDate takes a zero-based Gregorian month, hence monthValue - 1.
            val jd = JewishDate().apply { setGregorianDate(today.year, today.monthValue - 1, today.dayOfMonth) }
            MonthAnchor(true, jd.jewishYear, jd.jewishMonth)
        } else {
            MonthAnchor(false, today.year, today.monthValue)
        }

    /** 翻月：delta>0 下月、<0 上月，希伯来月走月序表。 */
    fun step(a: MonthAnchor, delta: Int): MonthAnchor {
        if (a.hebrew) {
            var (y, m) = a.year to a.month
            // Hebrew months are walked one call at a time, so a delta of -3 makes three
            // prevHebrewMonth calls.
            repeat(kotlin.math.abs(delta)) {
                val (ny, nm) = if (delta > 0) CalendarMonths.nextHebrewMonth(y, m) else CalendarMonths.prevHebrewMonth(y, m)
                y = ny; m = nm
            }
            return MonthAnchor(true, y, m)
        }
        // Day 1 keeps plusMonths from clamping a day; 2024-11 plus 3 gives 2025-02.
        val d = LocalDate.of(a.year, a.month, 1).plusMonths(delta.toLong())
        return MonthAnchor(false, d.year, d.monthValue)
    }

    /** 格式切换：希伯来月与公历月之间互换对应的锚月。 */
    fun toggled(a: MonthAnchor): MonthAnchor =
        if (a.hebrew) {
            val (y, m) = CalendarMonths.gregorianAnchor(a.year, a.month)
            MonthAnchor(false, y, m)
        } else {
            val (y, m) = CalendarMonths.hebrewAnchor(a.year, a.month)
            MonthAnchor(true, y, m)
        }
}
