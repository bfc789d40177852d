/*
 * Holds the one flag change that resolveDialogueProcessingMutation picks for a requested
 * processing mode.
 */
package com.ka1.app.feature.home

internal sealed interface DialogueProcessingMutation {
    data class SetCloud(val enabled: Boolean) : DialogueProcessingMutation
    data class SetOffline(val enabled: Boolean) : DialogueProcessingMutation
    data class SetNoisy(val enabled: Boolean) : DialogueProcessingMutation
}
