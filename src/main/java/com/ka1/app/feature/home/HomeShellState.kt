/*
 * Holds the selected mode, which starts as Dialogue, and a reduce-motion flag.
 */
package com.ka1.app.feature.home

data class HomeShellState(
    val mode: HomeMode = HomeMode.Dialogue,
    val reduceMotion: Boolean = false,
) {
    /**
     * Not stored; read from the current mode on every access.
     */
    val bottomBar: BottomBarKind
        get() = mode.bottomBarKind
}
