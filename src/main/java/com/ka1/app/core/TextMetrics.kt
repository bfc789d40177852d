/*
 * Estimates the display width of text by counting CJK-style characters as one unit and all others
 * as half a unit. isCjk tests membership in a fixed set of Unicode blocks covering Han ideographs,
 * CJK punctuation, halfwidth and fullwidth forms, kana and Hangul.
 */
package com.ka1.app.core

// ── Text helpers ────────────────────────────────────────────────────────────

fun Char?.isCjk(): Boolean {
    // A null receiver counts as not CJK.
    if (this == null) return false
    val block = Character.UnicodeBlock.of(this)
    return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
        || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
        || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
        || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
        || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        || block == Character.UnicodeBlock.HIRAGANA
        || block == Character.UnicodeBlock.KATAKANA
        || block == Character.UnicodeBlock.HANGUL_SYLLABLES
        || block == Character.UnicodeBlock.HANGUL_JAMO
        || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
}

fun String.glyphUnits(): Double {
    var u = 0.0
    // "ab中" gives 0.5 + 0.5 + 1.0 = 2.0. The loop walks UTF-16 units, so a surrogate pair counts
    // as two half units.
    for (c in this) u += if (c.isCjk()) 1.0 else 0.5
    return u
}
