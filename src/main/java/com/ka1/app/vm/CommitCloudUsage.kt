/*
 * Reports secs of usage to AuthService, then calls refresh afterwards.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

suspend fun commitCloudUsage(secs: Int) {
    AuthService.commitUsage(secs)
    AuthService.refresh()
}
