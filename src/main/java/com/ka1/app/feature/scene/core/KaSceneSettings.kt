/*
 * Holds every per-scene setting as one immutable value, and builds a starting value from a preset
 * and the two languages. Only the preset, intimacy, address form and both languages have no
 * default. makeDefault derives intimacy and address from the preset through the intimacy and
 * address policies and leaves every other field at its default.
 */
package com.ka1.app.feature.scene.core

/** Scene settings: preset + custom name + short title + both sides' profiles + intimacy level. */
data class KaSceneSettings(
  val preset: KaScenePreset,
  val customSceneName: String? = null,
  val title: String = "",
  val myProfile: KaScenePersonProfile = KaScenePersonProfile(),
  val peerProfile: KaScenePersonProfile = KaScenePersonProfile(),
  val intimacy: Int,
  val intimacyCapOverride: Int? = null,
  val address: KaAddressForm,
  val addressSwitchAnswered: Boolean = false,
  val genderPromptDismissed: Boolean? = null,
  val defaultEmotion: KaEmotionSelection? = null,
  val wordMemos: List<KaWordMemo> = emptyList(),
  val customEmotions: List<KaSceneCustomEmotion>? = null,
  val myProfileFollowsGlobal: Boolean? = null,
  val matEnabledForCompose: Boolean = false,
  /** The language I speak */
  val myLanguage: String,
  /** The language the peer speaks */
  val peerLanguage: String,
) {
  companion object {
    fun makeDefault(
      preset: KaScenePreset,
      myLanguage: String,
      peerLanguage: String,
    ): KaSceneSettings {
      // Only the value of the initial intimacy result is stored in the settings.
      val init = KaSceneIntimacyPolicy.initialIntimacy(preset)
      return KaSceneSettings(
        preset = preset,
        intimacy = init.value,
        address = KaAddressSwitchPolicy.initialAddress(preset),
        myLanguage = myLanguage,
        peerLanguage = peerLanguage,
      )
    }
  }
}
