/*
 * Normalizes scene settings: trims text, clips it by grapheme count, drops blanks and duplicates,
 * and caps list sizes. The settings overload passes each profile to the profile overload and
 * intimacy to the intimacy policy, then returns a copy. Preset, languages and any field not named
 * in the copy pass through unchanged.
 */
package com.ka1.app.feature.scene.core

/** Sanitizing policy for scene settings. */
object KaSceneSettingsPolicy {

  const val titleLengthLimit = 40
  const val personalityNoteLimit = 120
  const val personalityTagLimit = 8
  const val personalityTagLengthLimit = 16
  const val wordMemoLimit = 200
  const val customEmotionLimit = 8

  /** Sanitizes every field and clips lengths. */
  fun sanitized(settings: KaSceneSettings): KaSceneSettings {
    // The title stays even when empty, while a blank custom scene name becomes null.
    val title = clip(settings.title.trim(), titleLengthLimit)
    val customSceneName =
      settings.customSceneName?.trim()?.let { clip(it, titleLengthLimit) }?.takeIf { it.isNotEmpty() }
    // Intimacy is resolved with the unclamped override, while the stored override is clamped
    // separately to the slider range.
    val intimacy = KaSceneIntimacyPolicy.resolve(settings.intimacy, settings.preset, settings.intimacyCapOverride)
    val cap = settings.intimacyCapOverride?.let { KaIntimacyPolicy.clampToSlider(it) }
    val wordMemos = if (settings.wordMemos.size > wordMemoLimit) settings.wordMemos.take(wordMemoLimit) else settings.wordMemos
    val customEmotions = settings.customEmotions?.let { list ->
      val cleaned = mutableListOf<KaSceneCustomEmotion>()
      for (c in list) {
        val name = clip(c.name.trim(), KaSceneCustomEmotion.nameLimit)
        // Duplicates are checked after clipping, so two names that clip to the same text keep only
        // the first.
        if (name.isEmpty() || cleaned.any { it.name == name }) continue
        cleaned += KaSceneCustomEmotion(id = c.id, name = name, desc = c.desc?.trimmedOrNull(KaSceneCustomEmotion.descLimit))
        // Stops at eight kept emotions; a list with nothing left becomes null rather than empty.
        if (cleaned.size >= customEmotionLimit) break
      }
      cleaned.takeIf { it.isNotEmpty() }
    }
    return settings.copy(
      customSceneName = customSceneName,
      title = title,
      myProfile = sanitized(settings.myProfile),
      peerProfile = sanitized(settings.peerProfile),
      intimacy = intimacy.value,
      intimacyCapOverride = cap,
      wordMemos = wordMemos,
      customEmotions = customEmotions,
    )
  }

  fun sanitized(profile: KaScenePersonProfile): KaScenePersonProfile {
    val personalityTags = mutableListOf<String>()
    for (tag in profile.personalityTags) {
      val trimmed = clip(tag.trim(), personalityTagLengthLimit)
      if (trimmed.isEmpty() || personalityTags.contains(trimmed)) continue
      personalityTags += trimmed
      // Stops once eight distinct, non-blank tags have been kept.
      if (personalityTags.size >= personalityTagLimit) break
    }
    return profile.copy(
      displayName = profile.displayName?.trimmedOrNull(40),
      nameInPeerLanguage = profile.nameInPeerLanguage?.trimmedOrNull(40),
      nickname = profile.nickname?.trimmedOrNull(40),
      age = profile.age?.takeIf { it in 1..120 },
      personalityTags = personalityTags,
      personalityNote = profile.personalityNote?.trimmedOrNull(personalityNoteLimit),
    )
  }

  /** Trims whitespace at both ends and clips; returns null when the result is empty. */
  private fun String.trimmedOrNull(limit: Int): String? {
    val clipped = clip(trim(), limit)
    return clipped.takeIf { it.isNotEmpty() }
  }

  fun clip(text: String, limit: Int): String {
    // A limit of zero or less yields an empty string; text already within the limit is returned as
    // is.
    if (limit <= 0) return ""
    return if (KaSceneGraphemes.count(text) <= limit) text else KaSceneGraphemes.clip(text, limit)
  }
}
