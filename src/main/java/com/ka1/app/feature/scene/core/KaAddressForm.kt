package com.ka1.app.feature.scene.core

/**
 * How the peer is addressed in a scene: «вы» or «ты»; [wire] is the value sent over the wire.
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
