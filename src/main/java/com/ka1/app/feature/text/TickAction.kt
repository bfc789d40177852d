/*
 * Wraps tickState in a no-argument callback and passes the nullable model and languages through
 * unchanged.
 */
package com.ka1.app.feature.text

import androidx.compose.runtime.State
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun tickAction(
    state: TextModeState,
    model: AppViewModel?,
    lang: Lang?,
    en: Lang?,
    now: State<Long?>,
): () -> Unit = {
    tickState(state, model, lang, en, now)
}
