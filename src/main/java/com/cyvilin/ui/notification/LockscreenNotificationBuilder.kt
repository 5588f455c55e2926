/*
 * Assembles the ongoing lockscreen notification and the separate personal-date alerts. Callers set
 * up the two channels through the channel methods, then call build with already-computed date,
 * zmanim, learning, prayer and personal data. build fills a collapsed and an expanded RemoteViews
 * side by side from the same inputs, using fitItems to measure how many learning pills fit and
 * itemView and personalLineView to inflate child rows. Every tap target gets its own
 * PendingIntent, kept apart by request code and data URI so that one target's extras never
 * overwrite another's.
 */
package com.cyvilin.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.cyvilin.R
import com.cyvilin.data.AgendaItem
import com.cyvilin.data.HebrewDateInfo
import com.cyvilin.data.LearningItem
import com.cyvilin.data.LearningItemsFit
import com.cyvilin.data.LearningPick
import com.cyvilin.data.PersonalAgenda
import com.cyvilin.data.PersonalLines
import com.cyvilin.data.ShabbatBanner
import com.cyvilin.data.ShabbatTimes
import com.cyvilin.data.ShabbatTimesResult
import com.cyvilin.data.ZmanimData
import com.cyvilin.data.ZmanimKeys
import com.cyvilin.data.ZmanimTimeFormat
import com.cyvilin.receiver.SilenceReminderReceiver
import com.cyvilin.ui.calendar.CalendarActivity
import com.cyvilin.ui.reader.TextReaderActivity
import com.cyvilin.ui.reader.glyphRes

/**
 * Builds the ongoing lockscreen notification with custom RemoteViews:
 * Hebrew date, holiday / Shabbat / Omer line, zmanim, learning pills,
 * prayer buttons and personal dates. Also builds the separate
 * personal-date alerts and their channel.
 */
object LockscreenNotificationBuilder {

    /**
     * Channel for the ongoing card made by build; createNotificationChannel must have registered
     * it before the notification is posted.
     */
    const val CHANNEL_ID = "hebrew_calendar_lockscreen_v3"
    const val NOTIFICATION_ID = 1001
    const val PERSONAL_CHANNEL_ID = "personal_dates"
    /**
     * Learning PendingIntents use this base plus the segment ordinal; the five LearningPick
     * constants give codes 3001 to 3005, which stay below the prayer base.
     */
    const val LEARNING_ACTION_REQUEST_CODE_BASE = 3001
    /**
     * Base for prayer buttons, which pass their own requestCode; this object does not add anything
     * to this base itself.
     */
    const val PRAYER_ACTION_REQUEST_CODE_BASE = 3010

    /** Text / glyph colour of a learning pill, per segment. */
    private fun learningColor(pick: LearningPick): Int = when (pick) {
        // The when has no else branch, so adding a LearningPick constant forces a colour choice
        // here; it pairs with learningBackground below.
        LearningPick.TEHILIM, LearningPick.TANYA, LearningPick.DAF -> 0xFFFFDCB0.toInt()
        LearningPick.PORTION, LearningPick.HAFTARAH -> 0xFFC3F6DF.toInt()
    }

    /**
     * Groups the segments the same way as learningColor, so a pill's tint and background always
     * match.
     */
    private fun learningBackground(pick: LearningPick): Int = when (pick) {
        LearningPick.TEHILIM, LearningPick.TANYA, LearningPick.DAF -> R.drawable.bg_pill_tehillim
        LearningPick.PORTION, LearningPick.HAFTARAH -> R.drawable.bg_pill_parsha
    }

    /** Dimensions used to measure how many learning pills fit on the card. */
    private const val MAX_SCREEN_WIDTH_DP = 600f
    /**
     * The collapsed and expanded measurement constants currently hold equal values, so both fits
     * use the same pill geometry and differ only in the row mode.
     */
    private const val COLLAPSED_PILL_PADDING_DP = 22f
    private const val COLLAPSED_PILL_TEXT_SP = 9f
    private const val COLLAPSED_PILL_GAP_DP = 6f
    private const val COLLAPSED_LAYOUT_PADDING_DP = 8f
    private const val EXPANDED_PILL_PADDING_DP = 22f
    private const val EXPANDED_PILL_TEXT_SP = 9f
    private const val EXPANDED_PILL_GAP_DP = 6f
    private const val EXPANDED_LAYOUT_PADDING_DP = 8f
    /**
     * Width taken by the notification frame around the custom view; it is subtracted once from the
     * usable slot in fitItems.
     */
    private const val CARD_CHROME_DP = 72f
    /**
     * Added to each pill's padding, so every pill reserves room for its glyph even when the fit
     * drops its text.
     */
    private const val GLYPH_DP = 14f
    private const val GLYPH_TEXT_GAP_DP = 4f

    /**
     * Works out the pixel width available to pills and hands measuring to LearningItemsFit.
     * Example at density 3.0 on a 1080 px wide screen: min(1080, 1800) minus dp(8+72+6)=258 gives
     * a slot of 822 px, slotPadding dp(22+14)=108 px, gap 18 px and glyph gap 12 px.
     */
    private fun fitItems(
        context: Context,
        items: List<LearningItem>,
        twoRows: Boolean,
        textSizeSp: Float,
        layoutPaddingDp: Float,
        pillPaddingDp: Float,
        gapDp: Float,
    ): List<LearningItemsFit.Placed> {
        val m = context.resources.displayMetrics
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.DEFAULT_BOLD
            // applyDimension with SP follows the user's font scale, so a larger system font makes
            // pills measure wider and fewer of them fit.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, m)
        }
        // Converts dp to pixels with this display's density; all layout constants above are in dp.
        fun dp(v: Float): Float = v * m.density
        // Capping at 600 dp keeps the fit from assuming tablet-wide cards on large screens.
        val slot = minOf(m.widthPixels.toFloat(), dp(MAX_SCREEN_WIDTH_DP)) -
            dp(layoutPaddingDp + CARD_CHROME_DP + gapDp)
        val slotPadding = dp(pillPaddingDp + GLYPH_DP)
        // Measures a label in the bold paint at pill size, which the fit uses as each label's
        // rendered width.
        fun width(text: String): Float = paint.measureText(text)
        // twoRows picks the expanded fit, whose Placed results carry a row index that build later
        // uses to route pills to row one or row two.
        return if (twoRows) LearningItemsFit.expanded(items, slot, slotPadding, dp(gapDp), dp(GLYPH_TEXT_GAP_DP), ::width)
        else LearningItemsFit.collapsed(items, slot, slotPadding, dp(gapDp), dp(GLYPH_TEXT_GAP_DP), ::width)
    }

    /** A segment pill button. The whole pill fires the reader intent; the
     *  label is hidden when the fit left no text for it. */
    private fun itemView(
        context: Context,
        placed: LearningItemsFit.Placed,
        vertPaddingDp: Float,
        onClick: PendingIntent,
    ): RemoteViews {
        // Each call inflates a fresh pill, so the same LearningItemsFit.Placed can be rendered
        // separately in the collapsed and expanded views.
        val item = RemoteViews(context.packageName, R.layout.notification_learning_item)
        val color = learningColor(placed.pick)
        item.setImageViewResource(R.id.iv_learn_glyph, placed.pick.glyphRes())
        // Tints the glyph with the same colour as the label, so a pill reads as one colour on its
        // background.
        item.setInt(R.id.iv_learn_glyph, "setColorFilter", color)
        val label = placed.text
        // A null text means the fit kept only the glyph for this segment; the label is removed
        // with GONE rather than left empty so it takes no width.
        if (label != null) {
            item.setTextViewText(R.id.tv_learn_ref, label)
            item.setInt(R.id.tv_learn_ref, "setTextColor", color)
            item.setViewVisibility(R.id.tv_learn_ref, View.VISIBLE)
        } else {
            item.setViewVisibility(R.id.tv_learn_ref, View.GONE)
        }
        item.setInt(R.id.learn_item, "setBackgroundResource", learningBackground(placed.pick))
        val d = context.resources.displayMetrics.density
        // Horizontal padding is fixed at 11 dp and vertical padding comes from the caller. At
        // density 3.0: h = 33 px, and v = 12 px for the collapsed 4 dp or 18 px for the expanded 6
        // dp; toInt truncates fractions.
        val h = (11 * d).toInt()
        val v = (vertPaddingDp * d).toInt()
        item.setViewPadding(R.id.learn_item, h, v, h, v)
        // The click is set on the whole pill container, so tapping either the glyph or the label
        // opens the reader.
        item.setOnClickPendingIntent(R.id.learn_item, onClick)
        return item
    }

    /**
     * High importance lets the card show on the lockscreen, while the null sound and disabled
     * vibration keep updates silent; on an existing channel, later calls do not change its
     * importance.
     */
    fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Hebrew Calendar",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Hebrew date and zmanim on lockscreen"
            setShowBadge(false)
            setSound(null, null)
            enableVibration(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setBypassDnd(true)
        }
        // The !! throws if the service lookup returns null rather than skipping channel setup.
        val nm = context.getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(channel)
    }

    /**
     * Create or update the Personal Dates channel.
     * Channel name and description follow the current language.
     * Importance = DEFAULT.
     */
    fun createPersonalDatesChannel(context: Context, hebrew: Boolean) {
        // Re-creating a channel that already exists with this ID updates its name and description,
        // so calling this again after a language switch relabels it.
        val channel = NotificationChannel(
            PERSONAL_CHANNEL_ID,
            if (hebrew) "תאריכים אישיים" else "Personal dates",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // The Hebrew description is written as Unicode escapes; the English branch is used
            // whenever hebrew is false.
            description = if (hebrew)
                "\u05ea\u05d6\u05db\u05d5\u05e8\u05d5\u05ea \u05dc\u05d9\u05d0\u05e8\u05e6\u05d9\u05d9\u05d8, \u05d9\u05de\u05d9 \u05d4\u05d5\u05dc\u05d3\u05ea \u05d5\u05d9\u05de\u05d9 \u05e0\u05d9\u05e9\u05d5\u05d0\u05d9\u05df"
            else
                "Reminders for yahrzeits, birthdays and anniversaries"
        }
        val nm = context.getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(channel)
    }

    /**
     * Open the in-app calendar on the day of this personal event.
     */
    private fun openDayIntent(context: Context, item: AgendaItem): PendingIntent {
        // The day is passed as the date's toString form; the per-key data URI makes each event's
        // intent differ under Intent.filterEquals, so one event's PendingIntent does not replace
        // another's extras.
        val intent = Intent(context, CalendarActivity::class.java).apply {
            putExtra("date", item.date.toString())
            data = "cyvilin://personal/open/${item.key}".toUri()
        }
        // The request code comes from PersonalLines.notificationId for the key;
        // FLAG_UPDATE_CURRENT refreshes the date extra when the same event is rebuilt.
        return PendingIntent.getActivity(
            context,
            PersonalLines.notificationId(item.key),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Build the per-event "Silence" action that broadcasts to
     * SilenceReminderReceiver with the event's key.
     */
    fun silenceIntent(context: Context, item: AgendaItem): PendingIntent {
        // It shares its request code with openDayIntent for the same key, but it is a broadcast
        // with a different URI path, so the two PendingIntents stay separate.
        val intent = Intent(context, SilenceReminderReceiver::class.java).apply {
            action = SilenceReminderReceiver.ACTION_SILENCE
            putExtra(SilenceReminderReceiver.EXTRA_KEY, item.key)
            data = "cyvilin://personal/silence/${item.key}".toUri()
        }
        return PendingIntent.getBroadcast(
            context,
            PersonalLines.notificationId(item.key),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Build a separate alert notification for a fired personal event.
     * Tapping opens the calendar on that day; a 'Silence' action is added
     * when the event can be silenced.
     */
    fun buildPersonalAlert(
        context: Context,
        item: AgendaItem,
        hebrew: Boolean
    ): Notification {
        // The same text fills both the short content text and the BigTextStyle body, so long lines
        // are visible when expanded.
        val text = PersonalAgenda.line(item, hebrew)
        // Auto-cancel removes the alert once it is tapped; the reminder category and the personal
        // colour set it apart from the ongoing card.
        val builder = NotificationCompat.Builder(context, PERSONAL_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_star_of_david)
            .setContentTitle(if (hebrew) "תאריך אישי" else "Personal date")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(openDayIntent(context, item))
            .setAutoCancel(true)
            .setColor(PERSONAL_COLOR)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)

        // Only events that PersonalLines.silenceable accepts get the action; other alerts have
        // just the tap to open the day.
        if (PersonalLines.silenceable(item)) {
            builder.addAction(
                R.drawable.ic_bell_off,
                if (hebrew) "השתק" else "Silence",
                silenceIntent(context, item)
            )
        }

        return builder.build()
    }

    /** Colour of personal-date lines. */
    private const val PERSONAL_COLOR = 0xFFE8A0BF.toInt()

    /**
     * One personal-date line for the expanded card. Tapping the text opens the
     * event's day; a silence button is shown when the event can be silenced.
     * [item] is null for the "more" line.
     */
    private fun personalLineView(
        context: Context,
        text: String,
        item: AgendaItem?,
        hebrew: Boolean,
    ): RemoteViews {
        // Inflated once per line and added to the expanded card's personal container by build.
        val v = RemoteViews(context.packageName, R.layout.notification_personal_line)
        v.setTextViewText(R.id.tv_personal_text, text)
        v.setInt(R.id.tv_personal_text, "setTextColor", PERSONAL_COLOR)
        // The "more" line passes a null item, so it has no click target and its silence button is
        // hidden by the branch below.
        if (item != null) {
            v.setOnClickPendingIntent(R.id.tv_personal_text, openDayIntent(context, item))
        }
        // The button is hidden explicitly in the else branch, so the layout's default visibility
        // never decides it.
        if (item != null && PersonalLines.silenceable(item)) {
            v.setInt(R.id.btn_personal_silence, "setColorFilter", PERSONAL_COLOR)
            v.setContentDescription(R.id.btn_personal_silence, if (hebrew) "השתק" else "Silence")
            v.setOnClickPendingIntent(R.id.btn_personal_silence, silenceIntent(context, item))
            v.setViewVisibility(R.id.btn_personal_silence, View.VISIBLE)
        } else {
            v.setViewVisibility(R.id.btn_personal_silence, View.GONE)
        }
        return v
    }

    /** A prayer button on the notification that opens the reader on [ref]. */
    data class PrayerAction(val key: String, val label: String, val title: String, val ref: String, val requestCode: Int, val note: String? = null)

    /**
     * Builds the ongoing card. A header label is chosen first and shared by both views; then the
     * date, zmanim, personal and learning sections are filled, and a summary text is derived for
     * places that show no custom views. Settings flags only show or hide sections, and the later
     * learning step can override visibilities set earlier.
     */
    fun build(
        context: Context,
        dateInfo: HebrewDateInfo,
        zmanimData: ZmanimData?,
        showZmanim: Boolean,
        showGregorian: Boolean,
        showParsha: Boolean,
        showOmer: Boolean = true,
        learningItems: List<LearningItem> = emptyList(),
        diaspora: Boolean = true,
        languageName: String = "ENGLISH",
        shabbatTimes: ShabbatTimesResult? = null,
        showShabbatBanner: Boolean = true,
        timeFormat: ZmanimTimeFormat = ZmanimTimeFormat.TWELVE_HOUR,
        prayerActions: List<PrayerAction> = emptyList(),
        chitasAdvancedDate: String = "",
        personal: List<AgendaItem> = emptyList(),
    ): Notification {
        // Tap opens the in-app calendar, CalendarActivity
        val launchIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, CalendarActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Collapsed and expanded layouts
        val collapsed = RemoteViews(context.packageName, R.layout.notification_hebrew_date)
        /**
         * Both views are filled in parallel from the same inputs; the collapsed one is shown by
         * default and the expanded one when the card is pulled open.
         */
        val expanded = RemoteViews(context.packageName, R.layout.notification_hebrew_date_expanded)

        /**
         * omerCount stays null when the Omer is switched off or the day is not in the count
         * (omerDay 0 or less), which also removes it from the header fallback.
         */
        val omerCount = if (showOmer && dateInfo.omerDay > 0) dateInfo.omerText else null

        /**
         * Only the exact string "HEBREW" turns on Hebrew text, RTL layouts and mirrored arrows;
         * any other value is treated as non-Hebrew.
         */
        val isHebrew = languageName == "HEBREW"
        /**
         * Read once, so the banner text is computed against a single instant.
         */
        val nowMs = System.currentTimeMillis()
        // The Shabbat banner, when enabled and present, takes precedence over
        // the holiday, Shabbat and Omer labels.
        val shabbatBanner = if (showShabbatBanner)
            /**
             * The banner may return null, for example when shabbatTimes is null, and the header
             * then falls through to the next candidate.
             */
            ShabbatBanner.text(shabbatTimes, nowMs, isHebrew, timeFormat)
        else null
        /**
         * Fallback order: banner, then holiday name, then the Hebrew Shabbat literal when
         * isShabbat, then the Omer text, else "". For example, with no banner or holiday on a
         * weekday with omerDay 10 and showOmer set, the header is the Omer text.
         */
        val headerLabel = shabbatBanner ?: dateInfo.holidayName ?: if (dateInfo.isShabbat) "\u05e9\u05b7\u05c1\u05d1\u05b8\u05bc\u05ea" else (omerCount ?: "")

        collapsed.setTextViewText(R.id.tv_hebrew_date, dateInfo.hebrewDateString)
        /**
         * PersonalLines.collapsedLine merges the header with the personal items, so the collapsed
         * header line can carry personal dates even when headerLabel is "".
         */
        collapsed.setTextViewText(
            R.id.tv_holiday,
            PersonalLines.collapsedLine(headerLabel, personal, isHebrew)
        )
        if (personal.isNotEmpty()) {
            // Keep the header line to a single row; tint it with the personal
            // colour only when there is no holiday/Shabbat/Omer label.
            collapsed.setInt(R.id.tv_holiday, "setMaxLines", 1)
            // A blank header means the line holds only personal text, so it takes the personal
            // colour; otherwise the default colour is kept.
            if (headerLabel.isBlank()) {
                collapsed.setInt(R.id.tv_holiday, "setTextColor", PERSONAL_COLOR)
            }
        }
        /**
         * This visibility can still be switched to GONE further down when learning pills are
         * present.
         */
        if (showGregorian) {
            collapsed.setTextViewText(R.id.tv_gregorian, dateInfo.gregorianDateString)
            collapsed.setViewVisibility(R.id.tv_gregorian, View.VISIBLE)
        } else {
            collapsed.setViewVisibility(R.id.tv_gregorian, View.GONE)
        }

        // Next zman in collapsed view
        val nextZman = zmanimData?.entries?.firstOrNull { it.isNext }
        if (showZmanim && nextZman != null) {
            // The Hebrew branch names the zman through ZmanimKeys.hebrewName, while the English
            // branch uses the entry's displayName.
            val zmanText = if (isHebrew) {
                // Hebrew: left-pointing arrow and the time forced to LTR.
                "\u25C0 ${ZmanimKeys.hebrewName(nextZman.key)}  ${ShabbatTimes.ltr(nextZman.timeString)}"
            } else {
                "\u25B6 ${nextZman.displayName}  ${nextZman.timeString}"
            }
            collapsed.setTextViewText(R.id.tv_next_zman, zmanText)
            collapsed.setViewVisibility(R.id.tv_next_zman, View.VISIBLE)
        } else {
            collapsed.setViewVisibility(R.id.tv_next_zman, View.GONE)
        }

        // Build expanded RemoteViews
        expanded.setTextViewText(R.id.tv_hebrew_date_exp, dateInfo.hebrewDateString)
        /**
         * The expanded header gets headerLabel alone, since personal dates have their own section
         * on this view.
         */
        expanded.setTextViewText(R.id.tv_holiday_exp, headerLabel)

        if (showGregorian) {
            expanded.setTextViewText(R.id.tv_gregorian_exp, dateInfo.gregorianDateString)
            expanded.setViewVisibility(R.id.tv_gregorian_exp, View.VISIBLE)
        } else {
            expanded.setViewVisibility(R.id.tv_gregorian_exp, View.GONE)
        }

        /**
         * A parsha is shown only when it is both enabled and present; a null name hides the row
         * whatever the setting.
         */
        if (showParsha && dateInfo.parshaName != null) {
            expanded.setTextViewText(R.id.tv_parsha_exp, dateInfo.parshaName)
            expanded.setViewVisibility(R.id.tv_parsha_exp, View.VISIBLE)
        } else {
            expanded.setViewVisibility(R.id.tv_parsha_exp, View.GONE)
        }

        /**
         * The Omer row appears even when the header is already showing the Omer text, because the
         * header only falls back to it when nothing else applies.
         */
        if (omerCount != null) {
            expanded.setTextViewText(R.id.tv_omer_exp, omerCount)
            expanded.setViewVisibility(R.id.tv_omer_exp, View.VISIBLE)
        } else {
            expanded.setViewVisibility(R.id.tv_omer_exp, View.GONE)
        }

        // Personal dates on the expanded card: up to three lines, then a
        // "more" line for the rest.
        expanded.removeAllViews(R.id.ll_personal_exp)
        if (personal.isNotEmpty()) {
            // PersonalLines.list returns up to three items to draw plus a count of those left out.
            val shown = PersonalLines.list(personal, 3)
            expanded.setInt(
                R.id.ll_personal_exp, "setLayoutDirection",
                if (isHebrew) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR,
            )
            // Lines are added in the order list returned them, inside a container whose direction
            // follows the language.
            for (it in shown.items) {
                expanded.addView(
                    R.id.ll_personal_exp,
                    personalLineView(context, PersonalAgenda.line(it, isHebrew), it, isHebrew),
                )
            }
            // Example: with five personal items and three shown, more is 2 and one extra line with
            // the moreText for 2 is appended.
            if (shown.more > 0) {
                expanded.addView(
                    R.id.ll_personal_exp,
                    personalLineView(context, PersonalLines.moreText(shown.more, isHebrew), null, isHebrew),
                )
            }
            expanded.setViewVisibility(R.id.ll_personal_exp, View.VISIBLE)
        } else {
            expanded.setViewVisibility(R.id.ll_personal_exp, View.GONE)
        }

        // Populate zmanim grid in expanded view
        if (showZmanim && zmanimData != null && zmanimData.entries.isNotEmpty()) {
            // The container is shown only with zmanim enabled, data present and at least one
            // entry; an empty list hides the grid.
            expanded.setViewVisibility(R.id.ll_zmanim_container, View.VISIBLE)

            // Clearing both columns first makes them hold only the rows added in this loop.
            expanded.removeAllViews(R.id.ll_zmanim_col0)
            expanded.removeAllViews(R.id.ll_zmanim_col1)

            // Strict 2-column grid: col0 and col1 populated alternately
            zmanimData.entries.forEachIndexed { index, entry ->
                val itemId = if (isHebrew) R.layout.item_zman_row_rtl else R.layout.item_zman_row
                // Hebrew uses its own RTL row layout instead of flipping the direction on a shared
                // one.
                val row = RemoteViews(context.packageName, itemId)
                val displayName = ZmanimKeys.shortName(entry.key, isHebrew)
                row.setTextViewText(R.id.tv_zman_name, displayName)
                row.setTextViewText(R.id.tv_zman_time, entry.timeString)

                // isNext is checked before isPast, so an entry flagged as both still gets the
                // highlight colour.
                val color = when {
                    entry.isNext -> 0xFFCCCCCC.toInt()  // Highlight
                    entry.isPast -> 0xFF525252.toInt()  // Dimmed
                    else -> 0xFF999999.toInt()           // Upcoming
                }
                row.setInt(R.id.tv_zman_name, "setTextColor", color)
                row.setInt(R.id.tv_zman_time, "setTextColor", color)

                if (entry.isNext) {
                    // The highlight arrow replaces the name set a few lines above, and it points
                    // toward the reading direction.
                    val highlightedName = if (isHebrew) "\u25C0 $displayName" else "\u25B6 $displayName"
                    row.setTextViewText(R.id.tv_zman_name, highlightedName)
                }

                // Even entries go to col0 in English and to col1 in Hebrew.
                val targetCol = if ((index % 2 == 0) != isHebrew) R.id.ll_zmanim_col0 else R.id.ll_zmanim_col1
                // Example: in English index 0 gives (true != false) = true, so col0, and index 1
                // goes to col1; in Hebrew index 0 gives (true != true) = false, so col1. Entries
                // alternate between the two columns either way.
                expanded.addView(targetCol, row)
            }

        } else {
            expanded.setViewVisibility(R.id.ll_zmanim_container, View.GONE)
        }

        // Learning pills appear in both the collapsed and expanded views; each
        // segment gets its own reader PendingIntent.
        val hasLearning = learningItems.isNotEmpty()
        /**
         * Keyed by pick, so if two items share a pick, the later one's PendingIntent replaces the
         * earlier one.
         */
        val intents = learningItems.associate { item ->
            val intent = Intent(context, TextReaderActivity::class.java).apply {
                // The reader receives the learning mode, the segment name, the location and
                // language settings, fixed nikkud on and teamim off, and the advanced date string.
                putExtra("mode", "learning")
                putExtra("segment", item.pick.name)
                putExtra("diaspora", diaspora)
                putExtra("lang", languageName)
                putExtra("nikkud", true)
                putExtra("teamim", false)
                putExtra("advanced_date", chitasAdvancedDate)
                // Unique data URI -> distinct PendingIntent per segment (no extra collapse)
                data = "cyvilin://reader/learning/${item.pick.name}".toUri()
            }
            // Request code 3001 plus the ordinal, together with the per-segment URI, keeps each
            // segment's PendingIntent separate.
            item.pick to PendingIntent.getActivity(
                context, LEARNING_ACTION_REQUEST_CODE_BASE + item.pick.ordinal, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        /**
         * All pill work is skipped when there are no learning items; the containers are then
         * hidden further down.
         */
        if (hasLearning) {
            // Collapsed: a single row of pills.
            val collapsedPlaced = fitItems(context, learningItems, twoRows = false, COLLAPSED_PILL_TEXT_SP, COLLAPSED_LAYOUT_PADDING_DP, COLLAPSED_PILL_PADDING_DP, COLLAPSED_PILL_GAP_DP)
            // The pill row's direction follows the language, so in Hebrew the first pill sits on
            // the right.
            collapsed.setInt(
                R.id.ll_learn_c, "setLayoutDirection",
                if (isHebrew) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR,
            )
            // getValue throws if a placed pick has no entry in intents.
            collapsedPlaced.forEach { p ->
                collapsed.addView(R.id.ll_learn_c, itemView(context, p, 4f, intents.getValue(p.pick)))
            }
            // Expanded: up to two rows of pills.
            val expandedPlaced = fitItems(context, learningItems, twoRows = true, EXPANDED_PILL_TEXT_SP, EXPANDED_LAYOUT_PADDING_DP, EXPANDED_PILL_PADDING_DP, EXPANDED_PILL_GAP_DP)
            // Both expanded rows get the same direction setting, so pills line up the same way in
            // each row.
            expanded.setInt(
                R.id.ll_learn_row1, "setLayoutDirection",
                if (isHebrew) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR,
            )
            expanded.setInt(
                R.id.ll_learn_row2, "setLayoutDirection",
                if (isHebrew) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR,
            )
            // Row 0 goes to the first row; any other row value goes to the second.
            expandedPlaced.forEach { p ->
                val row = if (p.row == 0) R.id.ll_learn_row1 else R.id.ll_learn_row2
                expanded.addView(row, itemView(context, p, 6f, intents.getValue(p.pick)))
            }
            // Row two is hidden unless the fit placed at least one pill there, so a single-row
            // result leaves no blank gap.
            expanded.setViewVisibility(R.id.ll_learn_row2, if (expandedPlaced.any { it.row == 1 }) View.VISIBLE else View.GONE)
        }

        // Prayer actions open TextReaderActivity on their ref; each has its
        // own request code and data URI.
        val prayerButtons = prayerActions.map { action ->
            val btnIntent = Intent(context, TextReaderActivity::class.java).apply {
                // Prayer intents use the tefillah mode with the action's ref and title; the note
                // extra is added only when it is non-null.
                putExtra("mode", "tefillah")
                putExtra("ref", action.ref)
                putExtra("title", action.title)
                putExtra("lang", languageName)
                putExtra("nikkud", true)
                putExtra("teamim", false)
                action.note?.let { putExtra("note", it) }
                // Each action's key gives a distinct URI, and together with its requestCode this
                // keeps each prayer button's PendingIntent separate.
                data = "cyvilin://reader/prayer/${action.key}".toUri()
            }
            // Icon 0 is passed, so the button shows just the label.
            NotificationCompat.Action.Builder(
                0,
                action.label,
                PendingIntent.getActivity(
                    context, action.requestCode, btnIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            ).build()
        }
        /**
         * The reader-buttons container follows hasLearning.
         */
        expanded.setViewVisibility(R.id.ll_reader_buttons, if (hasLearning) View.VISIBLE else View.GONE)
        /**
         * Hides the collapsed pill row when there are no learning items, whatever the layout
         * defines by default.
         */
        collapsed.setViewVisibility(R.id.ll_learn_c, if (hasLearning) View.VISIBLE else View.GONE)
        // With learning pills, the collapsed view drops the Gregorian date and next zman.
        if (hasLearning) {
            // RemoteViews apply actions in the order they were added, so these GONE calls override
            // the VISIBLE set earlier for the Gregorian date and next zman.
            collapsed.setViewVisibility(R.id.tv_gregorian, View.GONE)
            collapsed.setViewVisibility(R.id.tv_next_zman, View.GONE)
        }

        // Summary text: banner or holiday, parsha and personal dates; falls
        // back to the Gregorian date when all are missing.
        val summaryText = listOfNotNull(
            shabbatBanner ?: dateInfo.holidayName,
            dateInfo.parshaName,
            PersonalAgenda.collapsedSummary(personal, isHebrew),
        ).joinToString(" · ").ifEmpty { dateInfo.gregorianDateString }

        /**
         * The summary text from the step above serves as the content text; if the Hebrew date
         * string is empty, the title falls back to a fixed English string.
         */
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_star_of_david)
            .setContentTitle(dateInfo.hebrewDateString.ifEmpty { "Hebrew Calendar" })
            .setContentText(summaryText)
            .setCustomContentView(collapsed)
            .setCustomBigContentView(expanded)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentIntent(launchIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setColor(0xFFD4AF37.toInt())

        // Prayer actions as notification action buttons.
        prayerButtons.forEach { builder.addAction(it) }

        /**
         * setOngoing keeps the card from being swiped away, and setOnlyAlertOnce lets repeated
         * posts update it without alerting again while it is still showing.
         */
        return builder.build()
    }
}
