/*
 * Decides whether a message may be copied: it needs content and a finished stream, and an error
 * flag can veto it.
 */
package com.ka1.app.feature.scene.core

object KaSceneCopyGatePolicy {
    fun allowsCopy(
        streamState: KaSceneStreamState,
        hasContent: Boolean,
        errorAllowsCopy: Boolean?,
    ): Boolean {
        if (!hasContent) return false
        // A non-null flag of false blocks copying even after the stream has finished.
        if (errorAllowsCopy != null) {
            return errorAllowsCopy && streamState == KaSceneStreamState.Finished
        }
        return streamState == KaSceneStreamState.Finished
    }
}
