package com.ka1.app.feature.home

/**
 * The data the Scene mode's top bar needs.
 */
data class HomeSceneTopBarState(
    val title: String? = null,
    val intimacy: Int? = null,
    val hasSession: Boolean = false,
)
