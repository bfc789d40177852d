package com.ka1.app.feature.scene.core

/**
 * Переключение обращения при смене уровня близости: если рекомендуемая уровнем форма
 * меняется, пользователю предлагается её сменить.
 */
object KaAddressSwitchPolicy {
    const val switchToTyPromptKey = "scene.address.switch_to_ty.prompt"
    const val switchToVyPromptKey = "scene.address.switch_to_vy.prompt"

    fun evaluate(
        currentAddress: KaAddressForm,
        previousIntimacy: Int,
        newIntimacy: Int,
        preset: KaScenePreset,
        userCapOverride: Int? = null,
        userAlreadyAnswered: Boolean = false,
    ): KaAddressSwitchDecision {
        // Пользователь уже ответил — не спрашиваем повторно и не меняем обращение.
        if (userAlreadyAnswered) return KaAddressSwitchDecision.Keep(currentAddress)

        // Both values are resolved with the same preset and cap, so only the intimacy change can
        // move the tier.
        val tierBefore = KaSceneIntimacyPolicy.resolve(previousIntimacy, preset, userCapOverride).tier
        val tierAfter = KaSceneIntimacyPolicy.resolve(newIntimacy, preset, userCapOverride).tier
        val suggestedBefore = tierBefore.suggestedAddress
        val suggestedAfter = tierAfter.suggestedAddress
        // A prompt appears only when the suggested form itself changes. A tier change that keeps
        // the same suggestion leaves the current form as it is, even if it differs from the
        // suggestion.
        if (suggestedBefore == suggestedAfter) return KaAddressSwitchDecision.Keep(currentAddress)
        // Уже в нужной форме — переключать нечего.
        if (suggestedAfter == currentAddress) return KaAddressSwitchDecision.Keep(currentAddress)

        val promptKey =
            if (suggestedAfter == KaAddressForm.InformalTy) switchToTyPromptKey else switchToVyPromptKey
        // from is the current form, so a declined prompt in apply returns it unchanged.
        return KaAddressSwitchDecision.AskUser(currentAddress, suggestedAfter, promptKey)
    }

    /** Применяет решение: при подтверждении — новая форма, иначе прежняя. */
    fun apply(decision: KaAddressSwitchDecision, userConfirmed: Boolean): KaAddressForm =
        when (decision) {
            is KaAddressSwitchDecision.Keep -> decision.form
            is KaAddressSwitchDecision.AskUser -> if (userConfirmed) decision.to else decision.from
        }

    /** Стартовое обращение для [preset] по его [KaScenePreset.defaultRule]: «ты» только для
     *  неформального правила, иначе «вы». */
    fun initialAddress(preset: KaScenePreset): KaAddressForm =
        when (preset.defaultRule.defaultAddress) {
            KaSceneAddressDefault.Informal -> KaAddressForm.InformalTy
            // These rules also start on "вы"; only Informal starts on "ты".
            KaSceneAddressDefault.FormalPendingSwitch,
            KaSceneAddressDefault.Formal,
            KaSceneAddressDefault.UserChoice -> KaAddressForm.FormalVy
        }
}
