/*
 * Token passed to offline speech callbacks; content defaults to zero.
 */
package com.ka1.app.vm

data class LocalDialogueCapture(
    val capture: Int,
    val mode: Int,
    val content: Int = 0,
)
