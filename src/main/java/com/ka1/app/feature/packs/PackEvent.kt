package com.ka1.app.feature.packs

/**
 * Sealed, so reducePackState's when stays exhaustive; each new event needs a branch there.
 */
sealed interface PackEvent {
    /** 用户点下载 */
    data object DownloadRequested : PackEvent

    /** 用户点重试 */
    data object RetryRequested : PackEvent

    /** 下载成功 */
    data object DownloadSucceeded : PackEvent

    /** 底层下载失败 */
    data class DownloadFailed(val reason: String) : PackEvent

    /** 删除成功 */
    data object DeleteSucceeded : PackEvent

    /** 删除失败 */
    data class DeleteFailed(val reason: String) : PackEvent
}
