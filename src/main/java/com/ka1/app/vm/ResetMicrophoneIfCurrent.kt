package com.ka1.app.vm

/**
 * An extension, since it needs AppViewModel for isCloudDialogueCurrent.
 */
fun AppViewModel.resetMicrophoneLevelIfCurrent(expected: Int) {
    // Does nothing unless isCloudDialogueCurrent confirms that expected still matches.
    if (isCloudDialogueCurrent(expected, this)) {
        resetMicrophoneLevel()
    }
}
