package com.ka1.app.vm

/** Stops the current capture run, commits cloud usage, shows the final banner and fires the stop callback once. */
class ListenCapturePortStop(
    private val owner: ListenCapturePort,
    private val viewModel: AppViewModel,
    private val message: String,
    private val expected: Int,
) {
    suspend fun run() {
        if (!ListenCapturePort.isCurrentRun(expected, viewModel)) return
        // Taken and cleared before stopping, so the callback fires at most once even if stop runs
        // again.
        val stopped = owner.stopped
        owner.stopped = null
        viewModel.listenAsr.stop()
        viewModel.commitCloudUsage()
        viewModel.showBanner(message, true)
        stopped?.invoke()
    }
}
