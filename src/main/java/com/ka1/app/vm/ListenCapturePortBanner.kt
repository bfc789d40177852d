package com.ka1.app.vm

/** Shows a non-final banner while the capture run that scheduled it is still current. */
class ListenCapturePortBanner(
    private val viewModel: AppViewModel,
    private val message: String,
    private val expected: Int,
) {
    suspend fun run() {
        // Skipped when a newer capture run has replaced the one that scheduled this banner.
        if (ListenCapturePort.isCurrentRun(expected, viewModel)) {
            viewModel.showBanner(message, false)
        }
    }
}
