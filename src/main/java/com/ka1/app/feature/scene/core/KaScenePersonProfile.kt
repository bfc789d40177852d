package com.ka1.app.feature.scene.core

/** 一方的人物画像。 */
data class KaScenePersonProfile(
    val displayName: String? = null,
    val nameInPeerLanguage: String? = null,
    val nickname: String? = null,
    val gender: KaSceneGender = KaSceneGender.Unspecified,
    val age: Int? = null,
    val personalityTags: List<String> = emptyList(),
    val personalityNote: String? = null,
)
