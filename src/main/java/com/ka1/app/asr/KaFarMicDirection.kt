package com.ka1.app.asr

/** Pickup direction of the far-field microphone. */
enum class KaFarMicDirection(val label: String) {
    /** Omnidirectional */
    AUTO("全向"),
    /** Facing forward */
    FRONT("朝前"),
    /** Facing backward */
    BACK("朝后");
}
