package com.ka1.app.feature.scene.core

/** Решение [KaAddressSwitchPolicy.evaluate]. */
sealed interface KaAddressSwitchDecision {
    /** Обращение сохраняется. */
    data class Keep(val form: KaAddressForm) : KaAddressSwitchDecision

    /** Требуется подтверждение пользователя: вызывающая сторона показывает UI по
     *  [promptKey] и передаёт ответ в [KaAddressSwitchPolicy.apply]. */
    data class AskUser(
        val from: KaAddressForm,
        val to: KaAddressForm,
        val promptKey: String,
    ) : KaAddressSwitchDecision
}
