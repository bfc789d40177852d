package com.ka1.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// Refreshes the picture-in-picture params on every emission; failures are ignored.
class PipParamsCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Boolean> {
    /**
     * The emitted value is unused; params are rebuilt from the activity each time.
     */
    override suspend fun emit(value: Boolean) {
        runCatching { activity.setPictureInPictureParams(activity.pipParams()) }
    }
}
