package com.ka1.app.feature.home

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * 在本层内容区域于 Initial pass 消费所有指针事件，
 * 使事件不会穿过本层继续下发。
 */
internal suspend fun AwaitPointerEventScope.consumePointerEvents() {
    // Never returns normally; it loops until the pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    }
}
