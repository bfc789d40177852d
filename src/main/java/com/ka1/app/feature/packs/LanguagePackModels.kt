package com.ka1.app.feature.packs

/**
 * 纯函数：state + event -> 新 state，新状态只由 event 决定。
 *  Downloading 进度 fraction 用 NaN 表示“进度未知”。
 */
fun reducePackState(state: PackState, event: PackEvent): PackState = when (event) {
    // Retry restarts exactly like a first download, with progress unknown (NaN).
    PackEvent.DownloadRequested, PackEvent.RetryRequested -> PackState.Downloading(Float.NaN)
    PackEvent.DownloadSucceeded -> PackState.Installed
    is PackEvent.DownloadFailed -> PackState.Failed(event.reason)
    PackEvent.DeleteSucceeded -> PackState.Missing
    is PackEvent.DeleteFailed -> PackState.Failed(event.reason)
}
