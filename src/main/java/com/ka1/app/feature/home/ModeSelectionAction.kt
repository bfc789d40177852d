/*
 * Adapts mode selection to a (HomeMode) -> Unit callback. Each call forwards the chosen mode,
 * together with the listen controller and the shell and listen-exit holders captured at
 * construction, to selectMode. UI code can then switch modes without holding any of that state.
 */
package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.listen.ListenSessionController

internal class ModeSelectionAction(
    private val listenController: ListenSessionController,
    private val shellState: MutableState<HomeShellState>,
    private val listenExitTarget: MutableState<HomeMode?>,
    private val listenExitNotice: MutableState<String?>,
    private val confirmListenExit: MutableState<Boolean>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
) : (HomeMode) -> Unit {
    override fun invoke(mode: HomeMode) = selectMode(
        listenController, shellState, listenExitTarget, listenExitNotice,
        confirmListenExit, listenActionNoticeState, listenExitSaveGuard, mode
    )
}
