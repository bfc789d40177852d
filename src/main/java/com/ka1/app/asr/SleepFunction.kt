/*
 * Exposes Thread.sleep as a function value; it blocks the calling thread.
 */
package com.ka1.app.asr

internal object SleepFunction : (Long) -> Unit {
    override fun invoke(milliseconds: Long) = Thread.sleep(milliseconds)
}
