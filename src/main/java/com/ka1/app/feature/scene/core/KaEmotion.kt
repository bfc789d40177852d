/*
 * Lists scene emotions with their wire strings. fromWire returns null for null or unknown input,
 * and builtIn leaves out Custom.
 */
package com.ka1.app.feature.scene.core

enum class KaEmotion(val wire: String) {
    Neutral("neutral"),
    Angry("angry"),
    Sad("sad"),
    Happy("happy"),
    Custom("custom");

    companion object {
        val builtIn: List<KaEmotion> = listOf(Neutral, Angry, Sad, Happy)

        fun fromWire(v: String?): KaEmotion? = entries.firstOrNull { it.wire == v }
    }
}
