/*
 * Reports preparation progress only while the current session is accepting and preparing.
 */
package com.ka1.app.asr

internal fun LocalBilingualSession.announcePreparation(mine: LocalBilingualSession.Session, progress: Int) {
    if (current(mine) && mine.accepting && mine.preparing) onPreparation(progress)
}
