package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.resolveListenExitSavePolicy

/**
 * Finishes a listen-mode exit once the session save returns, then either leaves listen mode or
 * keeps it open with a notice.
 */
internal suspend fun listenExitSave(
    listenController: ListenSessionController,
    pending: ListenExitSaveGuard,
    operation: ListenActionNoticeState,
    listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
    confirmListenExit: MutableState<Boolean>,
    listenExitTarget: MutableState<HomeMode?>,
    listenExitNotice: MutableState<String?>,
    shellState: MutableState<HomeShellState>,
) {
    val saved = listenController.save()
    // The save suspends, so the guard and notice may have moved to a newer generation meanwhile; a
    // stale result returns here with no state touched.
    if (
        !canCompleteListenExitSave(
            currentGuard = listenExitSaveGuard.value,
            pendingGeneration = pending.generation,
            actionNoticeState = listenActionNoticeState.value,
            actionGeneration = operation.generation,
        )
    ) {
        return
    }
    listenExitSaveGuard.value =
        completeListenExitSave(listenExitSaveGuard.value, pending.generation)
    val policy = resolveListenExitSavePolicy(saved)
    if (policy.shouldExit) {
        confirmListenExit.value = false
        // With no recorded target, leaving listen mode falls back to Dialogue.
        val nextMode = listenExitTarget.value ?: HomeMode.Dialogue
        listenExitTarget.value = null
        listenExitNotice.value = null
        finishListenSession(listenController, listenActionNoticeState)
        commitMode(shellState, listenExitSaveGuard, listenActionNoticeState, nextMode)
    } else {
        listenExitNotice.value = policy.notice
    }
}
