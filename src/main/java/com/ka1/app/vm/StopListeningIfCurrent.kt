/*
 * Stops listening for cloud run expected, committing usage and showing a banner while still
 * online.
 */
package com.ka1.app.vm

import com.ka1.app.core.NetworkMonitor

/**
 * An extension, since it needs AppViewModel for isCloudDialogueCurrent.
 */
fun AppViewModel.stopListeningIfCurrent(expected: Int) {
    if (!isCloudDialogueCurrent(expected, this)) return
    resetMicrophoneLevel()
    val wasListening = _listening.value
    // Usage is committed only when listening was on, so repeat calls skip it.
    if (wasListening) {
        _listening.value = false
        commitCloudUsage()
    }
    if (wasListening && !NetworkMonitor.isOffline) {
        showBanner("网络状况不佳，识别可能变慢 · 可切换到本地模式", false)
    }
}
