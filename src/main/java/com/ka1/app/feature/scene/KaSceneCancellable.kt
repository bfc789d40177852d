package com.ka1.app.feature.scene

// cancel 后置空，动作最多执行一次
class KaSceneCancellable(action: () -> Unit) {
    private var action: (() -> Unit)? = action

    fun cancel() {
        val f = action
        // Cleared before invoking, so a cancel from inside the action does nothing.
        action = null
        f?.invoke()
    }
}
