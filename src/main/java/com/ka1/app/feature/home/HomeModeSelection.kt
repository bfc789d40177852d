package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.hasMeaningfulListenEntries
import com.ka1.app.vm.AppViewModel

/**
 * Switches the home mode. Leaving a listen session that holds text first asks whether to save it:
 * the target is parked in [target] and [confirm] raises the exit dialog, which saves through
 * listenExitSave or drops the session and commits the target itself.
 */
internal fun selectMode(
    ctl: ListenSessionController,
    shell: MutableState<HomeShellState>,
    target: MutableState<HomeMode?>,
    exitNotice: MutableState<String?>,
    confirm: MutableState<Boolean>,
    notice: MutableState<ListenActionNoticeState>,
    guard: MutableState<ListenExitSaveGuard>,
    mode: HomeMode,
) {
    val current = shell.value.mode
    if (mode == current) return
    if (current == HomeMode.Listen) {
        if (ctl.state.value.entries.hasMeaningfulListenEntries()) {
            target.value = mode
            exitNotice.value = null
            confirm.value = true
            return
        }
        finishListenSession(ctl, notice)
    }
    commitMode(shell, guard, notice, mode)
}

/** The back control of the text, listen and scene modes: every one of them returns to Dialogue. */
internal fun requestModeExit(
    shell: MutableState<HomeShellState>,
    ctl: ListenSessionController,
    target: MutableState<HomeMode?>,
    exitNotice: MutableState<String?>,
    confirm: MutableState<Boolean>,
    notice: MutableState<ListenActionNoticeState>,
    guard: MutableState<ListenExitSaveGuard>,
) = selectMode(ctl, shell, target, exitNotice, confirm, notice, guard, HomeMode.Dialogue)

/**
 * Applies the mode change. Both generations move on, so a listen save or notice still in flight
 * from the mode being left is dropped when it returns.
 */
internal fun commitMode(
    shell: MutableState<HomeShellState>,
    guard: MutableState<ListenExitSaveGuard>,
    notice: MutableState<ListenActionNoticeState>,
    next: HomeMode,
) {
    guard.value = ListenExitSaveGuard(generation = guard.value.generation + 1)
    notice.value = ListenActionNoticeState(generation = notice.value.generation + 1)
    shell.value = HomeShellReducer.reduce(shell.value, HomeAction.SelectMode(next))
}

/** Applies a processing-mode tap to the view model; a tap on a disabled mode changes nothing. */
internal fun selectProcessingMode(state: DialogueProcessingState, vm: AppViewModel, mode: DialogueProcessingMode) {
    when (val mutation = resolveDialogueProcessingMutation(state, mode)) {
        is DialogueProcessingMutation.SetCloud -> vm.setCloudMode(mutation.enabled)
        is DialogueProcessingMutation.SetOffline -> vm.setOfflineMode(mutation.enabled)
        is DialogueProcessingMutation.SetNoisy -> vm.setNoisyMode(mutation.enabled)
        null -> Unit
    }
}
