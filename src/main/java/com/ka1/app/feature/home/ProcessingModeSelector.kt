/*
 * Turns a processing-mode choice into a callback that calls selectProcessingMode with the held
 * state and view model.
 */
package com.ka1.app.feature.home

import com.ka1.app.vm.AppViewModel

internal class ProcessingModeSelector(
    private val processingState: DialogueProcessingState,
    private val vm: AppViewModel,
) : (DialogueProcessingMode) -> Unit {
    override fun invoke(mode: DialogueProcessingMode) {
        selectProcessingMode(processingState, vm, mode)
    }
}
