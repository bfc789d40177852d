package com.ka1.app.feature.scene.core

import java.time.Instant

/** The content the encryption protects. */
data class KaSceneBackupPayload(
    val schemaVersion: Int,
    val exportedAt: Instant,
    val sessions: List<KaSceneSession>,
)
