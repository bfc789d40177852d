/*
 * Hands out capture tokens stamped with two counters and checks them later: a newer begin only
 * stops the old token owning the capture, while invalidate also makes its finals rejected.
 */
package com.ka1.app.vm

class LocalDialogueSessionEpoch {
    private var capture = 0
    private var content = 0

    fun begin(mode: Int): LocalDialogueCapture = LocalDialogueCapture(++capture, mode, content)

    fun invalidate() {
        capture++
        content++
    }

    fun ownsCapture(token: LocalDialogueCapture, mode: Int, cloud: Boolean): Boolean =
        !cloud && token.mode == mode && token.capture == capture

    fun acceptsFinal(token: LocalDialogueCapture, mode: Int, cloud: Boolean): Boolean =
        !cloud && token.mode == mode && token.content == content

    suspend fun translateFinal(
        token: LocalDialogueCapture,
        mode: () -> Int,
        cloud: () -> Boolean,
        translate: suspend () -> String,
    ): String? {
        val translated = translate()
        // Mode and cloud are read after translation finishes, so a switch during it drops the
        // result.
        return translated.takeIf { acceptsFinal(token, mode(), cloud()) }
    }
}
