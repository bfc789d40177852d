package com.ka1.app.feature.scene

// Starts one streaming translation request; events come back through onEvent, and the returned
// handle cancels it.
interface KaSceneTranslating {
    fun start(
        kind: KaSceneRequestKind,
        text: String,
        session: KaSceneSessionState,
        previousRaw: String?,
        onEvent: (KaSceneStreamEvent) -> Unit
    ): KaSceneCancellable
}
