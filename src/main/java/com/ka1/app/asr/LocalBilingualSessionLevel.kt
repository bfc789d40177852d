/*
 * Forwards a level value only for the current, active, unpaused session.
 */
package com.ka1.app.asr

internal fun LocalBilingualSession.announceLevel(mine: LocalBilingualSession.Session, value: Float) {
    if (current(mine) && isActive && !paused) onLevel(value)
}
