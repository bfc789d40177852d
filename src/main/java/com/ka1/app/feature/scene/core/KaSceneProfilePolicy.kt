package com.ka1.app.feature.scene.core

/** Profile filling policy: pure functions. */
object KaSceneProfilePolicy {
    /** Whether to ask for the peer's gender: not filled in, and not dismissed by the user. */
    fun needsGenderPrompt(peer: KaScenePersonProfile, userDismissed: Boolean): Boolean =
        !userDismissed && peer.gender == KaSceneGender.Unspecified

    /** Whether saving must rebuild the session: any change to the profile needs it. */
    fun requiresSessionReload(before: KaScenePersonProfile, after: KaScenePersonProfile): Boolean =
        before != after

    /** Parses the age input (anything but an integer in 1..120 → null = not filled in). */
    fun parseAge(text: String): Int? = text.trim().toIntOrNull()?.takeIf { (1..120).contains(it) }

    /** Number of filled profile fields (7 in all). */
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

    /** Suggested personality tags. */
    val suggestedTags = listOf("直接", "含蓄", "认真", "随和", "急性子", "慢热", "热情", "冷静")
}
