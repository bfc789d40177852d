/*
 * Defines the closed set of sub-pages; only the two profile pages carry data, and the rest are
 * payload-free singletons.
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.core.KaScenePersonProfile

/** The sub-page the configuration page currently shows. */
sealed interface SceneSubPage {
    data class MyProfile(val profile: KaScenePersonProfile) : SceneSubPage
    /**
     * pair is nullable, so a scene profile may carry no language pair.
     */
    data class SceneProfile(
        val my: KaScenePersonProfile,
        val peer: KaScenePersonProfile,
        val followsGlobal: Boolean,
        val matEnabled: Boolean,
        val pair: Pair<Lang, Lang>?,
    ) : SceneSubPage
    data object Glossary : SceneSubPage
    data object Context : SceneSubPage
    data object Switcher : SceneSubPage
    data object Backup : SceneSubPage
    data object Memo : SceneSubPage
}
