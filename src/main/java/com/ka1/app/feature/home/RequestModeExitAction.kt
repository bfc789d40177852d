/*
 * Packages a request to leave the current home mode as a no-argument callback. Each invoke calls
 * requestModeExit with the shell state, the listen controller and the exit-flow holders captured
 * at construction, so UI code can trigger the exit without knowing any of them.
 */
package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.listen.ListenSessionController

internal class RequestModeExitAction(
    private val shellState: MutableState<HomeShellState>,
    private val listenController: ListenSessionController,
    private val listenExitTarget: MutableState<HomeMode?>,
    private val listenExitNotice: MutableState<String?>,
    private val confirmListenExit: MutableState<Boolean>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
) : () -> Unit {
    override fun invoke() = requestModeExit(
        shellState, listenController, listenExitTarget, listenExitNotice,
        confirmListenExit, listenActionNoticeState, listenExitSaveGuard
    )
}
