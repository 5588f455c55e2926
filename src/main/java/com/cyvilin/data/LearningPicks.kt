package com.cyvilin.data

/** 勉強項目の ON/OFF の保存表現: ON の [LearningPick] 名を宣言順にカンマ区切りで並べる。 */
object LearningPicks {

    /**
     * [stored] があればそれを復元し（未知の名前は無視）、null なら旧チェックリスト設定から
     * 移行する。旧値が null のものは既定値 = ON とみなし、[chitasOn] が true なら
     * TEHILIM・PORTION・TANYA を ON にする。
     */
    fun migrate(
        showTehillim: Boolean?,
        showParsha: Boolean?,
        chitasOn: Boolean?,
        stored: String?,
    ): Set<LearningPick> {
        if (stored != null) {
            // An empty string yields only "", which matches no pick, so it restores an empty set
            // instead of migrating.
            val names = stored.split(',').map { it.trim() }.toSet()
            return LearningPick.values().filter { it.name in names }.toSet()
        }
        val chitas = chitasOn ?: false
        val demand = mutableSetOf<LearningPick>()
        // A null legacy flag counts as on. Chitas forces Tehilim and Parsha on even if they were
        // turned off.
        if (showTehillim ?: true || chitas) demand += LearningPick.TEHILIM
        if (showParsha ?: true || chitas) demand += LearningPick.PORTION
        if (chitas) demand += LearningPick.TANYA
        return demand
    }

    /**
     * Output follows declaration order, so equal sets always encode to the same string.
     */
    fun encode(picks: Set<LearningPick>): String =
        LearningPick.values().filter { it in picks }.joinToString(",") { it.name }
}
