/*
 * Carries both profiles and four flags; as a data class it has value equality and copy().
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.core.KaScenePersonProfile

data class SceneProfileResult(
    val my: KaScenePersonProfile,
    val peer: KaScenePersonProfile,
    val followsGlobal: Boolean,
    val swapLanguages: Boolean,
    val matEnabled: Boolean,
    val reloadSession: Boolean,
)
