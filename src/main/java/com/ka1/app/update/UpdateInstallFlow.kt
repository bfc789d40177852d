/*
 * Maps a trigger, the current UpdateState and the install permission to the next gate action, with
 * no side effects. Only a Ready state with permission yields InstallReady. Ready without
 * permission asks for permission.
 */
package com.ka1.app.update

fun decideUpdateGateAction(
    trigger: UpdateGateTrigger,
    state: UpdateState,
    canInstall: Boolean,
): UpdateGateAction =
    when (trigger) {
        UpdateGateTrigger.UserConfirmed -> when {
            state is UpdateState.Ready && canInstall -> UpdateGateAction.InstallReady
            state is UpdateState.Ready -> UpdateGateAction.RequestInstallPermission
            // A download already in progress is not restarted; Idle or Failed start a new one.
            state is UpdateState.Downloading -> UpdateGateAction.None
            else -> UpdateGateAction.StartDownload
        }
        UpdateGateTrigger.DownloadCompleted -> when {
            state !is UpdateState.Ready -> UpdateGateAction.None
            canInstall -> UpdateGateAction.InstallReady
            else -> UpdateGateAction.RequestInstallPermission
        }
        // After the permission screen, anything short of Ready plus granted permission yields
        // None, so a refusal does not trigger another request here.
        UpdateGateTrigger.PermissionReturned -> if (state is UpdateState.Ready && canInstall) {
            UpdateGateAction.InstallReady
        } else {
            UpdateGateAction.None
        }
    }
