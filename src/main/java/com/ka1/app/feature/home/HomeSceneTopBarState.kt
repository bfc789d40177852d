package com.ka1.app.feature.home

/**
 * HomeScene 顶部栏需要的数据。
 */
data class HomeSceneTopBarState(
    val title: String? = null,
    val intimacy: Int? = null,
    val hasSession: Boolean = false,
)
