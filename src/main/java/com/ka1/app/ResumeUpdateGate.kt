/*
 * Treats the call as a PermissionReturned trigger and resumes a pending update install only when
 * the gate decision is InstallReady. After a successful resume, the stored permission preferences
 * are cleared.
 */
package com.ka1.app

import com.ka1.app.core.AppUpdater
import com.ka1.app.update.UpdateGateAction
import com.ka1.app.update.UpdateGateTrigger
import com.ka1.app.update.decideUpdateGateAction

internal fun MainActivity.resumeUpdateGate(expectedVersion: Int) {
    // Versions of zero or below return before any updater call.
    if (expectedVersion <= 0) return
    if (decideUpdateGateAction(
            UpdateGateTrigger.PermissionReturned,
            AppUpdater.state(this, expectedVersion),
            AppUpdater.canInstall(this),
        ) != UpdateGateAction.InstallReady
    ) return
    val resumed = AppUpdater.resumePendingInstall(this, expectedVersion)
    // Preferences are cleared only when the resume reports success, so a failed attempt leaves
    // them in place.
    if (resumed) updatePermissionPrefs.edit().clear().apply()
}
