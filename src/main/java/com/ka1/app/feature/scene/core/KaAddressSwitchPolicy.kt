package com.ka1.app.feature.scene.core

/**
 * Switching the form of address when the intimacy level changes: if the form the level suggests
 * changes, the user is offered the switch.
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
        // The user has already answered: no second question, and the form of address stays.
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
        // Already in the suggested form: nothing to switch.
        if (suggestedAfter == currentAddress) return KaAddressSwitchDecision.Keep(currentAddress)

        val promptKey =
            if (suggestedAfter == KaAddressForm.InformalTy) switchToTyPromptKey else switchToVyPromptKey
        // from is the current form, so a declined prompt in apply returns it unchanged.
        return KaAddressSwitchDecision.AskUser(currentAddress, suggestedAfter, promptKey)
    }

    /** Applies the decision: the new form when confirmed, otherwise the previous one. */
    fun apply(decision: KaAddressSwitchDecision, userConfirmed: Boolean): KaAddressForm =
        when (decision) {
            is KaAddressSwitchDecision.Keep -> decision.form
            is KaAddressSwitchDecision.AskUser -> if (userConfirmed) decision.to else decision.from
        }

    /** The starting form of address for [preset] by its [KaScenePreset.defaultRule]: «ты» only for
     *  the informal rule, otherwise «вы». */
    fun initialAddress(preset: KaScenePreset): KaAddressForm =
        when (preset.defaultRule.defaultAddress) {
            KaSceneAddressDefault.Informal -> KaAddressForm.InformalTy
            // These rules also start on "вы"; only Informal starts on "ты".
            KaSceneAddressDefault.FormalPendingSwitch,
            KaSceneAddressDefault.Formal,
            KaSceneAddressDefault.UserChoice -> KaAddressForm.FormalVy
        }
}
