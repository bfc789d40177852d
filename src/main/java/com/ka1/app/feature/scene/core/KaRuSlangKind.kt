/*
 * Maps wire strings to slang kinds; fromWire returns Abbreviation for any unrecognized string, so
 * unknown kinds never fail to parse.
 */
package com.ka1.app.feature.scene.core

enum class KaRuSlangKind(val wire: String) {
    Abbreviation("abbreviation"),
    Borrowing("borrowing"),
    Symbol("symbol"),
    Laughter("laughter");

    companion object {
        fun fromWire(v: String): KaRuSlangKind =
            KaRuSlangKind.entries.firstOrNull { it.wire == v } ?: Abbreviation
    }
}
