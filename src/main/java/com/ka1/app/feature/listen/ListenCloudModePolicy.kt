/*
 * Pauses an active listen session only when cloud is false; otherwise nothing happens.
 */
package com.ka1.app.feature.listen

internal fun pauseListenBeforeLocalSelection(
    cloud: Boolean,
    controller: ListenSessionController,
) {
    if (!cloud && controller.state.value.active) {
        controller.pause()
    }
}
