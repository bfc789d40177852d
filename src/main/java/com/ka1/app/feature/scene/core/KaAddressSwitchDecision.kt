package com.ka1.app.feature.scene.core

/** The decision of [KaAddressSwitchPolicy.evaluate]. */
sealed interface KaAddressSwitchDecision {
    /** The form of address is kept. */
    data class Keep(val form: KaAddressForm) : KaAddressSwitchDecision

    /** The user has to confirm: the caller shows UI for
     *  [promptKey] and passes the answer to [KaAddressSwitchPolicy.apply]. */
    data class AskUser(
        val from: KaAddressForm,
        val to: KaAddressForm,
        val promptKey: String,
    ) : KaAddressSwitchDecision
}
