/*
 * Builds a callback that passes the view model's pending sentence, generating flag and finalized
 * lines to stepAnswer, reading them from uiState each time it runs.
 */
package com.ka1.app.feature.text

import androidx.compose.runtime.State
import com.ka1.app.core.Lang
import com.ka1.app.vm.AppViewModel

internal fun stepAnswerAction(
    model: AppViewModel,
    lang: Lang?,
    en: Lang?,
    state: TextModeState,
    now: State<Long?>,
): () -> Unit = {
    stepAnswer(
        model.uiState.pendingAnswerSentence,
        model.uiState.isGenerating,
        lang,
        en,
        state,
        model.uiState.finalizedAnswerLines,
        now
    )
}
