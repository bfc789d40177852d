package com.ka1.app.feature.scene.core

import com.ka1.app.core.Lang

/**
 * Central decision logic for source-vs-target-language direction choice. One place
 * answers three questions:
 *
 *   1. Given the current input, which direction should we suggest?  ([resolve])
 *   2. Given a direction, what should a flip switch to?  ([flipped])
 *   3. Given a direction + both language codes, what's the effective source / target?  ([sourceLanguage], [targetLanguage])
 *
 * All of these are pure functions.
 */
object KaSceneDirectionPolicy {

  /**
   * Predicts a direction from the current input + the two configured languages.
   *
   * Rule: if the detected source is the peer's language, translate toward me
   * (`Understand`, peer → me). Otherwise, including for empty input, leave the user in
   * compose mode (me → peer).
   */
  fun autoDirection(
    text: String,
    myLang: Lang,
    peerLang: Lang,
  ): KaSceneTranslateDirection {
    // Whitespace-only input counts as empty, so it never reaches language detection.
    val trimmed = text.trim()
    if (trimmed.isEmpty()) return KaSceneTranslateDirection.Compose
    // Only a result equal to peerLang switches to Understand; myLang or any other result keeps
    // Compose.
    val detected = Lang.detect(trimmed, myLang, peerLang)
    return if (detected == peerLang) KaSceneTranslateDirection.Understand else KaSceneTranslateDirection.Compose
  }

  /** The other direction. */
  fun flipped(direction: KaSceneTranslateDirection): KaSceneTranslateDirection = when (direction) {
    // Any direction other than Compose flips to Compose, matching the else branches of
    // sourceLanguage and targetLanguage.
    KaSceneTranslateDirection.Compose -> KaSceneTranslateDirection.Understand
    else -> KaSceneTranslateDirection.Compose
  }

  /**
   * The direction to use for the current input.
   *
   * [manualOverride] wins; otherwise [autoDirection] governs.
   */
  fun resolve(
    text: String,
    myLang: Lang,
    peerLang: Lang,
    manualOverride: KaSceneTranslateDirection?,
  ): KaSceneDirectionDecision {
    // A manual override wins even when the text would predict the other direction.
    if (manualOverride != null) {
      return KaSceneDirectionDecision(direction = manualOverride, isAutomatic = false)
    }
    return KaSceneDirectionDecision(
      direction = autoDirection(text, myLang, peerLang),
      isAutomatic = true,
    )
  }

  /** Source language for [direction]. In `Compose` the source is "me"; otherwise "peer". */
  fun sourceLanguage(direction: KaSceneTranslateDirection, myLang: Lang, peerLang: Lang): Lang = when (direction) {
    // If myLang equals peerLang, the source and target come out the same.
    KaSceneTranslateDirection.Compose -> myLang
    else -> peerLang
  }

  /** Target language for [direction]. In `Compose` the target is "peer"; otherwise "me". */
  fun targetLanguage(direction: KaSceneTranslateDirection, myLang: Lang, peerLang: Lang): Lang = when (direction) {
    KaSceneTranslateDirection.Compose -> peerLang
    else -> myLang
  }
}
