package com.ka1.app.feature.scene.core

object KaSceneUntrusted {
    const val open = "\u27E6DATA\u27E7"
    const val close = "\u27E6/DATA\u27E7"

    fun strip(text: String): String =
        text.replace(open, "").replace(close, "")

    fun wrap(text: String): String {
        // Markers already in the text are removed before the outer pair is added.
        val inner = strip(text)
        return "$open$inner$close"
    }
}
