/*
 * LearningPicks stores and restores these constants by name, so renaming one loses saved
 * selections.
 */
package com.cyvilin.data

/**
 * 表示できる勉強項目。英語とヘブライ語の表示名を持ち、宣言順が保存・表示の順になる。
 */
enum class LearningPick(val labelEn: String, val labelHe: String) {
    TEHILIM("Tehilim", "תהילים"),
    PORTION("Parsha", "פרשה"),
    HAFTARAH("Haftarah", "הפטרה"),
    TANYA("Tanya", "תניא"),
    DAF("Daf Yomi", "דף יומי"),
}
