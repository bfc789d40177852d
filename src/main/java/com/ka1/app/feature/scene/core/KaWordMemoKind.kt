/*
 * Memo kinds by wire string; null or unknown input reads as Avoid.
 */
package com.ka1.app.feature.scene.core

enum class KaWordMemoKind(val wire: String) {
    Avoid("avoid"),
    Prefer("prefer"),
    ;

    companion object {
        fun fromWire(v: String?): KaWordMemoKind =
            entries.firstOrNull { it.wire == v } ?: Avoid
    }
}
