package com.ka1.app.vm

/**
 * 扩展（需访问 AppViewModel 的 bindAsrCurrent）。
 */
fun AppViewModel.resetMicrophoneLevelIfCurrent(expected: Int) {
    // Does nothing unless bindAsrCurrent confirms that expected still matches.
    if (bindAsrCurrent(expected, this)) {
        resetMicrophoneLevel()
    }
}
