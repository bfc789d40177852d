package com.ka1.app.feature.scene.core

/** 画像填写策略——纯函数。 */
object KaSceneProfilePolicy {
    /** 是否询问对方性别：未填且用户未忽略。 */
    fun needsGenderPrompt(peer: KaScenePersonProfile, userDismissed: Boolean): Boolean =
        !userDismissed && peer.gender == KaSceneGender.Unspecified

    /** 保存时是否要重建会话：画像有任何变化即需要。 */
    fun requiresSessionReload(before: KaScenePersonProfile, after: KaScenePersonProfile): Boolean =
        before != after

    /** 年龄输入的解析（非 1..120 的整数 → null = 不填）。 */
    fun parseAge(text: String): Int? = text.trim().toIntOrNull()?.takeIf { (1..120).contains(it) }

    /** 画像已填条目数（共 7 项）。 */
    fun filledFieldCount(profile: KaScenePersonProfile): Int = buildList {
        // Empty strings and an empty tag list count as unfilled, so the count ranges from 0 to 7.
        if (profile.gender != KaSceneGender.Unspecified) add(Unit)
        if (!profile.displayName.isNullOrEmpty()) add(Unit)
        if (!profile.nameInPeerLanguage.isNullOrEmpty()) add(Unit)
        if (!profile.nickname.isNullOrEmpty()) add(Unit)
        if (profile.age != null) add(Unit)
        if (profile.personalityTags.isNotEmpty()) add(Unit)
        if (!profile.personalityNote.isNullOrEmpty()) add(Unit)
    }.size

    /** 建议的性格标签。 */
    val suggestedTags = listOf("直接", "含蓄", "认真", "随和", "急性子", "慢热", "热情", "冷静")
}
