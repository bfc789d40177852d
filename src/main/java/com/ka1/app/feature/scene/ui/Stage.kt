/*
 * Lists the states a scene screen can be in: loading, empty, failed with a storage error to
 * present, or ready with its data source, client and session ID.
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.KaSceneAPIClient
import com.ka1.app.feature.scene.KaSceneStoreDataSource
import com.ka1.app.feature.scene.core.KaSceneStorageErrorPresentation

internal sealed interface Stage {
    data object Loading : Stage
    data object Empty : Stage
    data class Failed(val error: KaSceneStorageErrorPresentation) : Stage
    data class Ready(
        val source: KaSceneStoreDataSource,
        val client: KaSceneAPIClient,
        val sessionID: String,
    ) : Stage
}
