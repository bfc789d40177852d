package com.ka1.app.feature.scene.core

import java.time.Instant

/** O conteúdo que a cifragem protege. */
data class KaSceneBackupPayload(
    val schemaVersion: Int,
    val exportedAt: Instant,
    val sessions: List<KaSceneSession>,
)
