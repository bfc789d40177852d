/*
 * Holds a stage's run flag, stream state, error and spent points.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaSceneErrorPresentation
import com.ka1.app.feature.scene.core.KaSceneStreamState

data class KaSceneStageState(
    val isRunning: Boolean = false,
    val streamState: KaSceneStreamState = KaSceneStreamState.NotStarted,
    val error: KaSceneErrorPresentation? = null,
    val spentPoints: Int? = null,
) {
    /**
     * True if the stream has left NotStarted or a run is flagged.
     */
    val hasStarted: Boolean
        get() = streamState != KaSceneStreamState.NotStarted || isRunning
}
