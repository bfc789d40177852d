package com.ka1.app.feature.scene.ui

/** 상단 메뉴에서 고른 동작 — [KaSceneShellState.onMenu] 로 전달된다. */
enum class KaSceneMenuAction {
    /**
     * Any exhaustive when expression over this enum must handle a newly added value.
     */
    MyProfile,
    Profile,
    Backup,
    ClearSession,
}
