package com.ka1.app.feature.home

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Keeps reading pointer events for as long as the pointer input scope is active.
internal suspend fun AwaitPointerEventScope.awaitPointerEventsForever() {
    // This never returns normally; only cancellation of the pointer input scope ends it.
    while (true) {
        // The event is discarded and not consumed.
        awaitPointerEvent()
    }
}
