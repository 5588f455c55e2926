/*
 * Orders pairs by the first element's SiddurPrayer ordinal alone, so the second value never
 * affects the order.
 */
package com.cyvilin.ui.calendar

import com.cyvilin.data.SiddurPrayer

private class PrayerOrderComparator<T> : Comparator<Pair<SiddurPrayer, T>> {
    override fun compare(a: Pair<SiddurPrayer, T>, b: Pair<SiddurPrayer, T>): Int {
        return compareValues(a.first.ordinal, b.first.ordinal)
    }
}
