/*
 * Actions the listen session handles: starting with a language pair that defaults to Lang.ZH to
 * Lang.EN, appending finished or partial sentences, pausing, finishing, cycling font scale and
 * toggling one entry's collapsed state by id.
 */
package com.ka1.app.feature.listen

import com.ka1.app.core.Lang

sealed interface ListenAction {
    data class Start(
        val from: Lang = Lang.ZH,
        val to: Lang = Lang.EN,
    ) : ListenAction

    data class Append(
        val source: String,
        val translated: String,
    ) : ListenAction

    data class Partial(
        val text: String,
    ) : ListenAction

    data object Pause : ListenAction

    data object FinishSession : ListenAction

    data object CycleFontScale : ListenAction

    data class ToggleCollapsed(
        val id: String,
    ) : ListenAction
}
