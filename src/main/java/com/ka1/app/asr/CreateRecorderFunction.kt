/*
 * Exposes createLocalBilingualRecorder as a no-argument function value for injection.
 */
package com.ka1.app.asr

internal object CreateRecorderFunction : () -> LocalBilingualRecorder {
    override fun invoke(): LocalBilingualRecorder = createLocalBilingualRecorder()
}
