/*
 * Record of one scene session: its settings, messages, usage and draft input.
 */
package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * Defaults: no messages, zero usage, no draft, current schema version.
 */
data class KaSceneSession(
    val id: String,
    val createdAt: Instant,
    val updatedAt: Instant,
    val settings: KaSceneSettings,
    val messages: List<KaSceneMessage> = emptyList(),
    val usage: KaSceneSessionUsage = KaSceneSessionUsage(),
    val inputDraft: String? = null,
    val schemaVersion: Int = KaSceneSchema.current,
)
