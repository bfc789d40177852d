package com.ka1.app.ui.components

import androidx.compose.runtime.Composable
import com.ka1.app.core.Lang

/**
 * The language picker: [languages] in A–Z sections by the pinyin of their Chinese names, after
 * the plain rows of [leading] (such as auto-detect).
 */
@Composable
internal fun LangPickerMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    languages: List<Lang>,
    onPick: (Lang) -> Unit,
    align: KaMenuAlign = KaMenuAlign.Center,
    leading: List<KaMenuItem> = emptyList(),
) {
    val sorted = languages.sortedWith(LangPickerSectionsComparator())
    val titles = sorted.indices
        .filter { it == 0 || LangPinyin.initial(sorted[it - 1]) != LangPinyin.initial(sorted[it]) }
        .associate { leading.size + it to LangPinyin.initial(sorted[it]) }
    KaMenu(
        expanded, onDismiss,
        leading + sorted.map { lang -> KaMenuItem(lang.display, { onPick(lang) }, testTag = "lang-${lang.code}") },
        align, titles,
    )
}
