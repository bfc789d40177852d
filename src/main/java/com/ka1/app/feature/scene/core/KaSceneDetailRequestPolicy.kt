/*
 * Detail is requested only while nothing is running and the stream has not finished.
 */
package com.ka1.app.feature.scene.core

object KaSceneDetailRequestPolicy {
    fun shouldRequest(isRunning: Boolean, streamState: KaSceneStreamState): Boolean =
        !isRunning && streamState != KaSceneStreamState.Finished
}
