/*
 * Key function that ignores its argument and always returns null.
 */
package com.ka1.app.feature.home

object NullTranscriptItemKey : (Any) -> Nothing? {
    override fun invoke(value: Any): Nothing? = null
}
