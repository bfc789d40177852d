/*
 * Bundles the optional inputs of one scene request into an immutable value; every field has a
 * default, so callers name only what applies.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaScenePersonProfile

/**
 * An empty constructor call yields no profiles, no history, and a false compose flag.
 */
data class KaSceneRequestContext(
    val myProfile: KaScenePersonProfile? = null,
    val peerProfile: KaScenePersonProfile? = null,
    val customSceneName: String? = null,
    val customSceneDescription: String? = null,
    val styleProfile: String? = null,
    val matAllowedForCompose: Boolean = false,
    val history: List<KaSceneHistoryEntry> = emptyList(),
    val previousResultJSON: String? = null,
)
