/*
 * For the current session only, pauses capture and then reports the error.
 */
package com.ka1.app.asr

internal fun LocalBilingualSession.reportError(mine: LocalBilingualSession.Session, message: String) {
    if (!current(mine)) return
    pauseCapture(mine)
    onError(message)
}
