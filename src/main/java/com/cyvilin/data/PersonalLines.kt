package com.cyvilin.data

import com.cyvilin.data.AgendaItem.Kind.UPCOMING

/**
 * How the personal agenda is shown on Today's surfaces: how many items the
 * widget and the notification list, and when a line collapses to the summary.
 * Pure data in, pure data out.
 */
object PersonalLines {
    /** How many agenda lines a large widget shows. */
    const val WIDGET_MAX = 2

    /** How many agenda lines a notification shows. */
    const val NOTIFICATION_MAX = 3

    /** Ids reserved for personal alarm notifications. */
    val ALERT_ID_RANGE: IntRange = 0x10000000..0x1FFFFFFF

    /** Maps [key] into [ALERT_ID_RANGE]; the same key always gets the same id. */
    fun notificationId(key: String): Int = ALERT_ID_RANGE.first or (key.hashCode() and 0x0FFFFFFF)

    /**
     * items holds at most the max passed to list; more counts the rest.
     */
    data class Shown(
        val items: List<AgendaItem>,
        /** How many items were left out. */
        val more: Int,
    )

    /**
     * What the agenda occupies on a widget. Large widgets list up to
     * [WIDGET_MAX] items; small ones get the collapsed summary, or nothing
     * when there is none.
     */
    sealed class Widget {
        data class Lines(val shown: Shown) : Widget()
        data class Summary(val text: String) : Widget()
    }

    fun widget(items: List<AgendaItem>, large: Boolean, hebrew: Boolean): Widget? {
        // An empty agenda takes no space, even on a large widget, so widget() never returns Lines
        // with zero items.
        if (items.isEmpty()) return null
        if (large) return Widget.Lines(list(items, WIDGET_MAX))
        return PersonalAgenda.collapsedSummary(items, hebrew)?.let(Widget::Summary)
    }

    /** The "+N more" label for items that did not fit. */
    fun moreText(n: Int, hebrew: Boolean): String =
        if (hebrew) "+${n} נוספים" else "+${n} more"

    /**
     * more never drops below zero: five items with max 2 show two and report 3 more, one item
     * reports 0.
     */
    fun list(items: List<AgendaItem>, max: Int): Shown =
        Shown(items = items.take(max), more = (items.size - max).coerceAtLeast(0))

    /**
     * A primary result line with the agenda summary added to it. The summary
     * leads when any item is not an upcoming one; otherwise it follows
     * [primary]. Falls back to [primary] unchanged when there is no summary,
     * and to the summary alone when [primary] is blank.
     */
    fun collapsedLine(primary: String, items: List<AgendaItem>, hebrew: Boolean): String {
        // With no summary, primary comes back untouched, even when it is blank.
        val summary = PersonalAgenda.collapsedSummary(items, hebrew) ?: return primary
        if (primary.isBlank()) return summary
        // A single item that is not upcoming is enough to put the summary first.
        return if (items.any { it.kind != UPCOMING }) {
            "$summary · $primary"
        } else {
            "$primary · $summary"
        }
    }

    /** Only upcoming items have a notification that can be silenced. */
    fun silenceable(item: AgendaItem): Boolean = item.kind == UPCOMING
}
