/*
 * Pairs a local dialogue record with an optional error message.
 */
package com.ka1.app.vm

data class LocalDialogueCompletion(
    val record: LocalDialogueRecord,
    val errorMessage: String? = null,
)
