package com.ka1.app.feature.packs

/**
 * Sealed, so reducePackState's when stays exhaustive; each new event needs a branch there.
 */
sealed interface PackEvent {
    /** The user tapped download. */
    data object DownloadRequested : PackEvent

    /** The user tapped retry. */
    data object RetryRequested : PackEvent

    /** The download succeeded. */
    data object DownloadSucceeded : PackEvent

    /** The underlying download failed. */
    data class DownloadFailed(val reason: String) : PackEvent

    /** The deletion succeeded. */
    data object DeleteSucceeded : PackEvent

    /** The deletion failed. */
    data class DeleteFailed(val reason: String) : PackEvent
}
