/*
 * Storage limits read by KaSceneStorageLimitPolicy; defaults allow 20 sessions, 256 MiB in total,
 * 16 MiB and 10,000 messages per session, and warn at 80%.
 */
package com.ka1.app.feature.scene.core

data class KaSceneStorageLimits(
    val maxSessionCount: Int,
    val maxTotalBytes: Long,
    val maxSessionBytes: Long,
    val maxMessagesPerSession: Int,
    val warningRatio: Double
) {
    companion object {
        val default = KaSceneStorageLimits(
            maxSessionCount = 20,
            maxTotalBytes = 256L * 1024L * 1024L,
            maxSessionBytes = 16L * 1024L * 1024L,
            maxMessagesPerSession = 10_000,
            warningRatio = 0.8
        )
    }
}
