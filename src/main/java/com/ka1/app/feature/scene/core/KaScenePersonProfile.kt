package com.ka1.app.feature.scene.core

/** The personal profile of one side. */
data class KaScenePersonProfile(
    val displayName: String? = null,
    val nameInPeerLanguage: String? = null,
    val nickname: String? = null,
    val gender: KaSceneGender = KaSceneGender.Unspecified,
    val age: Int? = null,
    val personalityTags: List<String> = emptyList(),
    val personalityNote: String? = null,
)
