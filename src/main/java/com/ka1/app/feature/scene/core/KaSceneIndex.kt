/*
 * Wraps index entries with a schema version and update time, and gives lookup by id and a count of
 * entries with Ok health.
 */
package com.ka1.app.feature.scene.core

import java.time.Instant

/** The index envelope. */
data class KaSceneIndex(
    val schemaVersion: Int = KaSceneSchema.current,
    val updatedAt: Instant,
    val entries: List<KaSceneIndexEntry> = emptyList(),
) {
    /**
     * The first match wins, so a later duplicate id is hidden; returns null when no entry matches.
     */
    fun entry(id: String): KaSceneIndexEntry? = entries.firstOrNull { it.id == id }

    val openableCount: Int get() = entries.count { it.isOpenable }

    companion object {
        fun empty(now: Instant): KaSceneIndex = KaSceneIndex(updatedAt = now)
    }
}
