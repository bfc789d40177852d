/*
 * Maps wire strings to genders; fromWire compares exactly, so null or unknown values give
 * Unspecified.
 */
package com.ka1.app.feature.scene.core

/** Gender with its wire value. */
enum class KaSceneGender(val wire: String) {
    Female("female"),
    Male("male"),
    Unspecified("unspecified");

    companion object {
        fun fromWire(v: String?): KaSceneGender = entries.firstOrNull { it.wire == v } ?: Unspecified
    }
}
