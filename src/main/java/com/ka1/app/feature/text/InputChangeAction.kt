package com.ka1.app.feature.text

import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun inputChangeAction(
    state: TextModeState,
    model: AppViewModel,
    lang: Lang,
    en: Lang,
    skipCountSync: Boolean,
): (String) -> Unit = { next ->
    model.setInputText(next)
    if (!skipCountSync) {
        // With skipCountSync, the text is still stored but counts are not resynced.
        syncCounts(state, model, lang, en)
    }
}
