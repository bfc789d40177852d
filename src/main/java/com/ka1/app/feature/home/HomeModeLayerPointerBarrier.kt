package com.ka1.app.feature.home

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Consumes every pointer event over this layer's content in the Initial pass,
 * so no event passes through this layer to be dispatched further.
 */
internal suspend fun AwaitPointerEventScope.consumePointerEvents() {
    // Never returns normally; it loops until the pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    }
}
