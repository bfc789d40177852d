/*
 * Extends the session controller with calls that feed text and cycle font scale.
 */
package com.ka1.app.feature.listen

interface ListenSessionActions : ListenSessionController {
    fun partial(text: String)
    fun append(source: String, translated: String)
    fun cycleFontScale()
}
