/*
 * Corruption categories, each with a fixed wire string.
 */
package com.ka1.app.feature.scene.core

enum class KaSceneCorruptionKind(val wire: String) {
    Unreadable("unreadable"),
    Malformed("malformed"),
    SchemaTooNew("schemaTooNew"),
}
