package com.ka1.app.feature.scene.ui

/** The action picked in the top menu, passed to [KaSceneShellState.onMenu]. */
enum class KaSceneMenuAction {
    /**
     * Any exhaustive when expression over this enum must handle a newly added value.
     */
    MyProfile,
    Profile,
    Backup,
    ClearSession,
}
