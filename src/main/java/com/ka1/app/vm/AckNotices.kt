/*
 * Forwards the given notice ids to AuthService for acknowledgement.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

suspend fun ackNotices(ids: List<String>) {
    AuthService.ackNotices(ids)
}
