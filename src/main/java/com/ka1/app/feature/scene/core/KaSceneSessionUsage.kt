package com.ka1.app.feature.scene.core

import java.time.Instant

/** Per-session usage counters. */
data class KaSceneSessionUsage(
    val totalPointsSpent: Int = 0,
    val translateCount: Int = 0,
    val lastTranslateAt: Instant? = null,
)
