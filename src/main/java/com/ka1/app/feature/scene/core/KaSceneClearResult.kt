/*
 * Counts of cleared sessions and messages and of skipped sessions; none is all zeros.
 */
package com.ka1.app.feature.scene.core

data class KaSceneClearResult(
    val clearedSessions: Int,
    val clearedMessages: Int,
    val skippedSessions: Int,
) {
    companion object {
        val none = KaSceneClearResult(0, 0, 0)
    }
}
