package com.ka1.app.ui.components

import com.ka1.app.core.Lang

/**
 * Comparator for the grouped sections: orders languages by their pinyin.
 */
internal class LangPickerSectionsComparator : Comparator<Lang> {
    override fun compare(a: Lang, b: Lang): Int {
        // Unmapped languages get "", so they sort before every mapped one and tie with each other.
        return compareValues(LangPinyin.pinyin(a), LangPinyin.pinyin(b))
    }
}
