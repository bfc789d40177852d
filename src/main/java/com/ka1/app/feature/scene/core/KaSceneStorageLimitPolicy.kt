/*
 * Checks scene storage against limits before a session is created or a message appended, and
 * builds usage summaries. Each check returns an Allowed, AllowedWithWarning or Blocked verdict.
 * The non-allowed verdicts carry a notice key plus string arguments, such as limit values or sizes
 * formatted by formatBytes. Inputs come from a KaSceneIndex or from totals the caller passes, no
 * state is kept between calls, and limits default to KaSceneStorageLimits.default.
 */
package com.ka1.app.feature.scene.core

import java.util.Locale

object KaSceneStorageLimitPolicy {
    /**
     * Notice keys put into verdicts; only session count and total bytes have a near-limit key.
     */
    const val sessionCountNearKey: String = "scene.storage.session_count.near"
    const val sessionCountFullKey: String = "scene.storage.session_count.full"
    const val totalBytesNearKey: String = "scene.storage.total_bytes.near"
    const val totalBytesFullKey: String = "scene.storage.total_bytes.full"
    const val sessionBytesFullKey: String = "scene.storage.session_bytes.full"
    const val messageCountFullKey: String = "scene.storage.message_count.full"

    fun canCreateSession(
        index: KaSceneIndex,
        limits: KaSceneStorageLimits = KaSceneStorageLimits.default
    ): KaSceneLimitVerdict {
        val current = index.openableCount
        // Blocks at or above the maximum, so with defaults 20 openable sessions gives Blocked with
        // argument "20".
        if (current >= limits.maxSessionCount) {
            return KaSceneLimitVerdict.Blocked(sessionCountFullKey, listOf(limits.maxSessionCount.toString()))
        }
        val next = current + 1
        // Warns on the count the new session would bring, not the current one: with defaults the
        // threshold is 20 × 0.8 = 16, so 15 existing sessions yields a warning with arguments "16"
        // and "20".
        if (next >= (limits.maxSessionCount * limits.warningRatio)) {
            return KaSceneLimitVerdict.AllowedWithWarning(
                noticeKey = sessionCountNearKey,
                arguments = listOf(next.toString(), limits.maxSessionCount.toString())
            )
        }
        return KaSceneLimitVerdict.Allowed
    }

    fun canAppendMessage(
        sessionMessageCount: Int,
        sessionBytes: Long,
        totalBytes: Long,
        limits: KaSceneStorageLimits = KaSceneStorageLimits.default
    ): KaSceneLimitVerdict {
        // Hard limits are tested in this order, so when several are exceeded the verdict names
        // total bytes first, then session bytes, then message count.
        if (totalBytes >= limits.maxTotalBytes) {
            return KaSceneLimitVerdict.Blocked(totalBytesFullKey, listOf(formatBytes(limits.maxTotalBytes)))
        }
        if (sessionBytes >= limits.maxSessionBytes) {
            return KaSceneLimitVerdict.Blocked(sessionBytesFullKey, listOf(formatBytes(limits.maxSessionBytes)))
        }
        if (sessionMessageCount >= limits.maxMessagesPerSession) {
            return KaSceneLimitVerdict.Blocked(
                messageCountFullKey,
                listOf(limits.maxMessagesPerSession.toString())
            )
        }
        // Only total bytes gets a warning; with defaults it starts at 0.8 × 256 MB, about 204.8
        // MB.
        if (totalBytes >= (limits.maxTotalBytes * limits.warningRatio)) {
            return KaSceneLimitVerdict.AllowedWithWarning(
                noticeKey = totalBytesNearKey,
                arguments = listOf(formatBytes(totalBytes), formatBytes(limits.maxTotalBytes))
            )
        }
        return KaSceneLimitVerdict.Allowed
    }

    fun usage(
        index: KaSceneIndex,
        limits: KaSceneStorageLimits = KaSceneStorageLimits.default,
        topCount: Int = 3
    ): KaSceneStorageUsage {
        // Sums cover every entry while sessionCount uses openableCount; negative sizes and counts
        // add zero.
        val totalBytes = index.entries.sumOf { it.fileByteSize.coerceAtLeast(0).toLong() }
        val totalMessageCount = index.entries.sumOf { it.messageCount.coerceAtLeast(0) }
        // Sorted on raw sizes, with negatives clamped only afterwards; a negative topCount yields
        // an empty list.
        val largest = index.entries
            .sortedByDescending { it.fileByteSize }
            .take(topCount.coerceAtLeast(0))
            .map { KaSceneLargeSession(it.id, it.fileByteSize.coerceAtLeast(0).toLong()) }
        return KaSceneStorageUsage(
            sessionCount = index.openableCount,
            totalBytes = totalBytes,
            totalMessageCount = totalMessageCount,
            limits = limits,
            largestSessions = largest
        )
    }

    /**
     * Ids of the least recently updated entries, oldest first.
     */
    fun cleanupSuggestions(index: KaSceneIndex, count: Int = 3): List<String> =
        index.entries.sortedBy { it.updatedAt }.take(count.coerceAtLeast(0)).map { it.id }

    fun formatBytes(bytes: Int): String = formatBytes(bytes.toLong())

    fun formatBytes(bytes: Long): String {
        val clamped = bytes.coerceAtLeast(0L)
        // Negative input prints as "0 B". For example, 512 gives "512 B", 2048 gives "2 KB" and
        // 5242880 gives "5.0 MB"; Locale.US keeps the dot as decimal separator.
        if (clamped < 1024L) return "$clamped B"
        if (clamped < 1024L * 1024L) return String.format(Locale.US, "%.0f KB", clamped / 1024.0)
        return String.format(Locale.US, "%.1f MB", clamped / (1024.0 * 1024.0))
    }
}
