/*
 * Enumerates four bottom bar kinds, with ordinals following declaration order.
 */
package com.ka1.app.feature.home

enum class BottomBarKind {
    Dialogue,
    Text,
    Listen,
    Scene,
}
