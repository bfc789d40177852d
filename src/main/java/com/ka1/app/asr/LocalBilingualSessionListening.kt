/*
 * Posts the listening status once per current accepting session; setting ready blocks repeats.
 */
package com.ka1.app.asr

internal fun LocalBilingualSession.announceListening(mine: LocalBilingualSession.Session) {
    if (!current(mine) || !mine.accepting || !isActive || mine.ready) return
    mine.ready = true
    onStatus("聆听中 · 自动识别 · 谁说话翻给谁")
}
