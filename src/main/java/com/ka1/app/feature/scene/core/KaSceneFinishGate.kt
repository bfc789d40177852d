package com.ka1.app.feature.scene.core

/** Decides how a stream terminated. */
object KaSceneFinishGate {

    /** Finish reasons that count as a normal termination. */
    val normalFinishReasons = setOf(
        "stop",
        "end_turn",
        "eos",
        "eos_token",
        "complete",
        "completed",
        "finished",
    )

    /**
     * Decide [KaSceneStreamState] from whether a result was produced and how the
     * stream ended. Without a result the state is [KaSceneStreamState.Partial]
     * if text was streamed, otherwise [KaSceneStreamState.NotStarted]. A
     * truncated or interrupted stream, or a missing finish reason, leaves the
     * result [KaSceneStreamState.Partial]; only a known normal finish reason
     * gives [KaSceneStreamState.Finished].
     */
    fun streamState(
        finishReason: String?,
        truncated: Boolean,
        interrupted: Boolean,
        hasResult: Boolean,
        hasStreamedText: Boolean = false,
    ): KaSceneStreamState {
        // Without a result the finish reason is never consulted.
        if (!hasResult) return if (hasStreamedText) KaSceneStreamState.Partial else KaSceneStreamState.NotStarted
        // Truncation or interruption wins even over a normal finish reason.
        if (truncated || interrupted) return KaSceneStreamState.Partial
        // Trimming and lowercasing let " Stop\n" match "stop". A null reason becomes empty and is
        // treated as Partial.
        val reason = finishReason?.trim()?.lowercase().orEmpty()
        if (reason.isEmpty()) return KaSceneStreamState.Partial
        return if (reason in normalFinishReasons) KaSceneStreamState.Finished else KaSceneStreamState.Partial
    }
}
