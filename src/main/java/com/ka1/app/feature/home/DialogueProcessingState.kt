/*
 * Holds the three processing flags and derives from them the top-bar summary and, for each mode,
 * whether it is selected or can be chosen. Local counts as selected only when cloud and offline
 * are both off.
 */
package com.ka1.app.feature.home

internal data class DialogueProcessingState(
    val cloud: Boolean,
    val offline: Boolean = false,
    val noisy: Boolean = false,
) {
    val summary: String
        get() = buildList {
            add(if (offline) "离线" else if (cloud) "云端" else "本地")
            if (noisy) add("嘈杂")
        }.joinToString(" · ")

    fun isSelected(mode: DialogueProcessingMode): Boolean = when (mode) {
        DialogueProcessingMode.Local -> !cloud && !offline
        DialogueProcessingMode.Cloud -> cloud && !offline
        DialogueProcessingMode.Offline -> offline
        DialogueProcessingMode.Noisy -> noisy
    }

    /**
     * Offline and cloud each block the other, and offline also blocks Noisy.
     */
    fun isEnabled(mode: DialogueProcessingMode): Boolean = when (mode) {
        DialogueProcessingMode.Local -> true
        DialogueProcessingMode.Cloud -> !offline
        DialogueProcessingMode.Offline -> !cloud
        DialogueProcessingMode.Noisy -> !offline
    }
}
