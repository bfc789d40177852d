/*
 * Maps the two translation directions to wire strings; fromWire returns null for unknown or null
 * input.
 */
package com.ka1.app.feature.scene.core

enum class KaSceneTranslateDirection(val wire: String) {
    Compose("compose"),
    Understand("understand"),
    ;

    companion object {
        fun fromWire(v: String?): KaSceneTranslateDirection? =
            entries.firstOrNull { it.wire == v }
    }
}
