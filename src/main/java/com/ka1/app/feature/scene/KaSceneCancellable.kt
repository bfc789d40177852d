package com.ka1.app.feature.scene

// The action is cleared on cancel, so it runs at most once.
class KaSceneCancellable(action: () -> Unit) {
    private var action: (() -> Unit)? = action

    fun cancel() {
        val f = action
        // Cleared before invoking, so a cancel from inside the action does nothing.
        action = null
        f?.invoke()
    }
}
