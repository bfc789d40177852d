/*
 * Suspends until AuthService.refresh finishes; nothing is returned to the caller.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// Refreshes the usage.
internal suspend fun AppViewModel.refreshUsageJob() {
    AuthService.refresh()
}
