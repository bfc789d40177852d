/*
 * Stops local capture, clearing the listening flag before cancelling the session.
 */
package com.ka1.app.vm

import com.ka1.app.asr.LocalBilingualSession
import kotlinx.coroutines.flow.MutableStateFlow

fun cancelLocalDialogueCapture(session: LocalBilingualSession, listening: MutableStateFlow<Boolean>) {
    listening.value = false
    session.cancel()
}
