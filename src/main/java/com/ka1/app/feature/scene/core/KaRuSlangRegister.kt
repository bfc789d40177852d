/*
 * Maps wire strings to usage registers; a null or unmatched string reads as Casual.
 */
package com.ka1.app.feature.scene.core

/** Usage register */
enum class KaRuSlangRegister(val wire: String) {
    Neutral("neutral"),
    Casual("casual"),
    Youth("youth"),
    MildlyRude("mildlyRude");

    companion object {
        fun fromWire(v: String?) = entries.firstOrNull { it.wire == v } ?: Casual
    }
}
