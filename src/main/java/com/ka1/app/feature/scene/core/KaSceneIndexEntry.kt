package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * An index row. It holds only the fields the list renders.
 *
 * [healthDetail] keeps the damage summary.
 */
data class KaSceneIndexEntry(
    val id: String,
    val preset: KaScenePreset,
    val title: String,
    val fallbackTitleKey: String,
    val createdAt: Instant,
    val updatedAt: Instant,
    val messageCount: Int,
    val fileByteSize: Int,
    val totalPointsSpent: Int,
    val health: KaSceneEntryHealth = KaSceneEntryHealth.Ok,
    val healthDetail: String? = null,
) {
    /**
     * Any health other than Ok makes the row unopenable; healthDetail may then hold the damage
     * summary.
     */
    val isOpenable: Boolean get() = health == KaSceneEntryHealth.Ok
}
