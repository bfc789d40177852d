/*
 * Lists the four home modes and maps each to the BottomBarKind of the same name.
 */
package com.ka1.app.feature.home

enum class HomeMode { Dialogue, Text, Listen, Scene }

/**
 * The when has no else branch, so adding a HomeMode won't compile until it is mapped here.
 */
internal val HomeMode.bottomBarKind: BottomBarKind
    get() = when (this) {
        HomeMode.Dialogue -> BottomBarKind.Dialogue
        HomeMode.Text -> BottomBarKind.Text
        HomeMode.Listen -> BottomBarKind.Listen
        HomeMode.Scene -> BottomBarKind.Scene
    }
