package com.ka1.app.feature.scene.core

object KaSceneUntrusted {
    const val open = "\u27E6DATA\u27E7"
    const val close = "\u27E6/DATA\u27E7"

    // Removal repeats until nothing changes, since removing one marker can join the pieces around it into another.
    fun strip(text: String): String =
        text.replace(open, "").replace(close, "").let { if (it == text) it else strip(it) }

    fun wrap(text: String): String {
        // Markers already in the text are removed before the outer pair is added.
        val inner = strip(text)
        return "$open$inner$close"
    }
}
