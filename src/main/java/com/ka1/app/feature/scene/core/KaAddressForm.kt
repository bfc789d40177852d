package com.ka1.app.feature.scene.core

/**
 * Форма обращения к собеседнику в сцене: «вы» или «ты»; [wire] — значение при передаче.
 */
enum class KaAddressForm(val wire: String) {
    FormalVy("вы"),

    InformalTy("ты");

    companion object {
        /**
         * A null or unrecognised wire string yields null, not a default form.
         */
        fun fromWire(v: String?): KaAddressForm? = entries.firstOrNull { it.wire == v }
    }
}
