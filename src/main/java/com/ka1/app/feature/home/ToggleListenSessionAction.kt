package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState

/**
 * Bottom-bar start/stop callback. Both languages are passed as State, so
 * toggleListenSessionFromBottomBar receives the live holders rather than languages fixed when this
 * action was built.
 */
internal class ToggleListenSessionAction(
    private val listenController: ListenSessionController,
    private val listenState: State<ListenUiState>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val nativeLanguage: State<Lang>,
    private val foreignLanguage: State<Lang>,
) : () -> Unit {
    override fun invoke() = toggleListenSessionFromBottomBar(
        listenController, listenState, listenActionNoticeState, nativeLanguage, foreignLanguage
    )
}

/** Pauses a running session, or starts one that hears the foreign language and shows the native one. */
internal fun toggleListenSessionFromBottomBar(
    listenController: ListenSessionController,
    listenState: State<ListenUiState>,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
    nativeLanguage: State<Lang>,
    foreignLanguage: State<Lang>,
) {
    // A notice left from an earlier save or share no longer applies once the session changes.
    listenActionNoticeState.value = listenActionNoticeState.value.copy(notice = null)
    if (listenState.value.active) {
        listenController.pause()
    } else {
        listenController.start(from = foreignLanguage.value, to = nativeLanguage.value)
    }
}
