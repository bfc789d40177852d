package com.ka1.app.feature.scene.core

/** 建角色时选的默认称呼策略。 */
enum class KaSceneAddressDefault {
    /** 默认正式（vy）。 */
    Formal,

    /** 默认非正式（ty）。 */
    Informal,

    /** 先放正式，之后再切换。 */
    FormalPendingSwitch,

    /** 由用户自己选。 */
    UserChoice,
}
