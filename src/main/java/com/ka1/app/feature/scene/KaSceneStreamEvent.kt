/*
 * Events from one streaming translation, each carrying one payload: an understanding, a
 * composition, a text delta or back-translation, a finish with points spent and raw output, or a
 * failure with its reason, stream state and optional request ID.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaSceneErrorReason
import com.ka1.app.feature.scene.core.KaSceneStreamState

sealed interface KaSceneStreamEvent {
    data class Understanding(val value: KaSceneUnderstanding) : KaSceneStreamEvent
    data class Composition(val value: KaSceneComposition) : KaSceneStreamEvent
    data class Delta(val text: String) : KaSceneStreamEvent
    data class BackTranslation(val text: String) : KaSceneStreamEvent
    data class Finished(val spentPoints: Int, val rawOutput: String?) : KaSceneStreamEvent
    data class Failed(
        val reason: KaSceneErrorReason,
        val streamState: KaSceneStreamState,
        val requestID: String?
    ) : KaSceneStreamEvent
}
