/*
 * Adapts a KaLog to a plain (String) -> Unit function value.
 */
package com.ka1.app.asr

import com.ka1.app.core.KaLog

internal class LogFunction(private val receiver: KaLog) : (String) -> Unit {
    override fun invoke(message: String) = receiver.log(message)
}
