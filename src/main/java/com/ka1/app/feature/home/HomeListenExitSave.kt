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
        leaveListenMode(
            listenController, listenExitSaveGuard, listenActionNoticeState,
            confirmListenExit, listenExitTarget, listenExitNotice, shellState,
        )
    } else {
        listenExitNotice.value = policy.notice
    }
}

/** Closes the exit prompt, ends the session and commits the recorded exit target. */
internal fun leaveListenMode(
    listenController: ListenSessionController,
    listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
    confirmListenExit: MutableState<Boolean>,
    listenExitTarget: MutableState<HomeMode?>,
    listenExitNotice: MutableState<String?>,
    shellState: MutableState<HomeShellState>,
) {
    confirmListenExit.value = false
    // With no recorded target, leaving listen mode falls back to Dialogue.
    val nextMode = listenExitTarget.value ?: HomeMode.Dialogue
    listenExitTarget.value = null
    listenExitNotice.value = null
    finishListenSession(listenController, listenActionNoticeState)
    commitMode(shellState, listenExitSaveGuard, listenActionNoticeState, nextMode)
}

/** The save result still belongs to the exit that started it: same guard generation, no newer action. */
internal fun canCompleteListenExitSave(
    currentGuard: ListenExitSaveGuard,
    pendingGeneration: Long,
    actionNoticeState: ListenActionNoticeState,
    actionGeneration: Long,
): Boolean =
    currentGuard.pending && currentGuard.generation == pendingGeneration &&
        actionNoticeState.generation == actionGeneration

/** Clears the pending flag of the exit save of [generation]; a newer guard is left as it is. */
internal fun completeListenExitSave(guard: ListenExitSaveGuard, generation: Long): ListenExitSaveGuard =
    if (guard.generation == generation) guard.copy(pending = false) else guard

/** Ends the session and moves the notice to a new generation, so late save or share results drop out. */
internal fun finishListenSession(
    listenController: ListenSessionController,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
) {
    listenController.finishSession()
    listenActionNoticeState.value = ListenActionNoticeState(listenActionNoticeState.value.generation + 1)
}
