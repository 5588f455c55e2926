/*
 * Plans how study pills fit a pixel width, returning each item's chosen label (or no label) and
 * its row. Both public entry points lead into fitRow. fitRow keeps per-item state in three
 * parallel arrays: the allowed labels, the index currently chosen among them, and a text-dropped
 * flag. expanded first splits the items using full labels, then fits each part on its own row.
 */
package com.cyvilin.data

/**
 * 勉強項目のピル列を与えられた幅（[budgetPx]）に収めるフィット計画。
 *
 * 予算超過がなくなるまで次の順で縮退させる（先頭候補 = プライマリラベルは残す）。
 *  1. 丈数指定のある項目を優先し、いま最も幅の広いラベルを次の短い候補へ畳む
 *  2. 畳める候補がなくなるまで 1 を繰り返す
 *  3. それでも超えていれば末尾の項目からテキストを外す
 */
object LearningItemsFit {

    /** 短い代替ラベルを許す最小文字数（プライマリがこれより短ければその長さ）。 */
    private const val MIN_TEXT_CHARS: Int = 4

    /** 1 アイテムのフィット結果。 */
    data class Placed(
        val pick: LearningPick,
        val text: String?,
        val row: Int,
    )

    /**
     * 畳む。全アイテムを 1 行に収め、予算超過時は上記の順で縮退させる。
     *
     * [measure] はラベルの幅計測。
     *
     * @param gapPx アイテム間の隙間
     * @param textGapPx 記号と丈数テキストの隙間
     */
    fun collapsed(
        items: List<LearningItem>,
        budgetPx: Float,
        glyphPx: Float,
        gapPx: Float,
        textGapPx: Float = 0f,
        measure: (String) -> Float,
    ): List<Placed> = fitRow(items, 0, budgetPx, glyphPx, gapPx, textGapPx, measure)

    /** 開く。1 行で収まる最長の接頭辞を 1 行目、残りを 2 行目に割り付ける (1〜2 行)。 */
    fun expanded(
        items: List<LearningItem>,
        budgetPx: Float,
        glyphPx: Float,
        gapPx: Float,
        textGapPx: Float = 0f,
        measure: (String) -> Float,
    ): List<Placed> {
        // 全文ラベルでの最長一行接頭辞を求める（先頭の 1 アイテムは必ず 1 行目に入る）
        var splitAt = 0
        var acc = 0f
        for (i in items.indices) {
            // An item without a full label costs only its glyph width.
            val text = items[i].reference?.full?.let { textGapPx + measure(it) } ?: 0f
            // For example, with budget 100, glyph 10, gap 5 and texts 50 and 30, acc is 60 and
            // then 105, so the split falls after the first item.
            acc = if (i == 0) text + glyphPx else acc + gapPx + (text + glyphPx)
            if (i > 0 && acc > budgetPx) break
            splitAt = i + 1
        }
        /**
         * Each row is fitted on its own, so the second row can still narrow or lose text; when
         * every item fits on one line, row2 is empty.
         */
        val row1 = fitRow(items.take(splitAt), 0, budgetPx, glyphPx, gapPx, textGapPx, measure)
        val row2 = fitRow(items.drop(splitAt), 1, budgetPx, glyphPx, gapPx, textGapPx, measure)
        return row1 + row2
    }

    private fun fitRow(
        items: List<LearningItem>,
        row: Int,
        budgetPx: Float,
        glyphPx: Float,
        gapPx: Float,
        textGapPx: Float,
        measure: (String) -> Float,
    ): List<Placed> {
        if (items.isEmpty()) return emptyList()

        /** 各アイテムの許容ラベル候補（長い順）。参照のないアイテムは null。 */
        val candidates = items.map { it.reference?.let(::allowed) }
        /** 各アイテムが現在選んでいる候補のインデックス。 */
        val tune = IntArray(items.size)
        /** テキストを外したアイテムの印。 */
        val dropped = BooleanArray(items.size) { candidates[it] == null }

        fun textWidth(i: Int): Float =
            if (dropped[i]) 0f
            else measure(candidates[i]!![tune[i]]) + textGapPx

        // Dropped items still count their glyph and the gaps, so the total can exceed the budget
        // even with no text shown.
        fun total(): Float =
            items.indices.sumOf { (textWidth(it) + glyphPx).toDouble() }.toFloat() +
                (items.size - 1) * gapPx

        while (total() > budgetPx) {
            val degradable = items.indices.filter { !dropped[it] && tune[it] < candidates[it]!!.lastIndex }
            if (degradable.isEmpty()) break
            // 丈数指定のある項目を優先し、その中で現在最も幅の広いラベルを一段畳む
            val pick = degradable.filter { !items[it].reference!!.detail.isNullOrBlank() }
                .ifEmpty { degradable }.maxBy { measure(candidates[it]!![tune[it]]) }
            // The loop takes one step per pass, and tune only grows up to lastIndex, so the loop
            // ends.
            tune[pick]++
        }
        // ラベルを畳み切ってもなお超えるなら、末尾の項目からテキストを外す
        var guard = items.lastIndex
        // guard stops at -1, so this loop ends even if the glyphs alone overflow.
        while (total() > budgetPx && guard >= 0) {
            dropped[guard] = true
            guard--
        }
        return items.indices.map { Placed(items[it].pick, if (dropped[it]) null else candidates[it]!![tune[it]], row) }
    }

    /**
     * 畳みラベルに許す候補。先頭 = プライマリは常に残し、代替は
     * [MIN_TEXT_CHARS] とプライマリ長の小さい方以上の長さのものだけを残す。
     */
    private fun allowed(spec: PillSpec): List<String> {
        val all = PillLabelFit.candidatesFor(spec)
        // For example, a 2-character primary gives a floor of 2, and any longer primary gives 4.
        val floor = minOf(MIN_TEXT_CHARS, all.first().length)
        return all.filterIndexed { i, label -> i == 0 || label.length >= floor }
    }
}
