package com.ka1.app.feature.packs

/**
 * Pure function: state + event -> new state; the new state depends on the event alone.
 * In Downloading, a fraction of NaN means the progress is unknown.
 */
fun reducePackState(state: PackState, event: PackEvent): PackState = when (event) {
    // Retry restarts exactly like a first download, with progress unknown (NaN).
    PackEvent.DownloadRequested, PackEvent.RetryRequested -> PackState.Downloading(Float.NaN)
    PackEvent.DownloadSucceeded -> PackState.Installed
    is PackEvent.DownloadFailed -> PackState.Failed(event.reason)
    PackEvent.DeleteSucceeded -> PackState.Missing
    is PackEvent.DeleteFailed -> PackState.Failed(event.reason)
}
