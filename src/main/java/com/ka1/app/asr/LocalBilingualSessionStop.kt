/*
 * Queues an optional last chunk for the current session; the queue closes even if sending fails.
 */
package com.ka1.app.asr

internal suspend fun LocalBilingualSession.stopTail(tail: FloatArray?, mine: LocalBilingualSession.Session) {
    try {
        if (tail != null && current(mine)) mine.queue.send(tail)
    } catch (_: Exception) {
    } finally {
        mine.queue.close()
    }
}
