/*
 * Declares the operations a sub-page invokes, leaving implementers to decide how scenes are
 * switched, deleted, created and saved.
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.core.KaScenePersonProfile

/** Actions a sub-page needs the configuration layer to carry out. */
interface SceneSubPageActions {
    fun switchScene(id: String)
    fun deleteScene(id: String)
    fun createScene()
    fun onBackupImported()
    /**
     * Receives both the edited profile and the profile as it was before editing.
     */
    fun saveMyProfile(profile: KaScenePersonProfile, before: KaScenePersonProfile)
    fun saveSceneProfile(
        my: KaScenePersonProfile,
        peer: KaScenePersonProfile,
        followsGlobal: Boolean,
        swapLanguages: Boolean,
        matEnabled: Boolean,
        reloadSession: Boolean,
    )
}
