/*
 * Usage snapshot built by KaSceneStorageLimitPolicy.usage; ratios give bytes and sessions as
 * fractions of their limits, 0.0 when a limit is not positive.
 */
package com.ka1.app.feature.scene.core

data class KaSceneStorageUsage(
    val sessionCount: Int,
    val totalBytes: Long,
    val totalMessageCount: Int,
    val limits: KaSceneStorageLimits,
    val largestSessions: List<KaSceneLargeSession>
) {
    val byteRatio: Double
        get() = if (limits.maxTotalBytes > 0) totalBytes.toDouble() / limits.maxTotalBytes.toDouble() else 0.0
    val countRatio: Double
        get() = if (limits.maxSessionCount > 0) sessionCount.toDouble() / limits.maxSessionCount.toDouble() else 0.0
}
