package com.ka1.app.feature.scene.core

/** The default form-of-address policy chosen when a role is set up. */
enum class KaSceneAddressDefault {
    /** Formal by default (vy). */
    Formal,

    /** Informal by default (ty). */
    Informal,

    /** Formal first, switched later. */
    FormalPendingSwitch,

    /** The user chooses. */
    UserChoice,
}
