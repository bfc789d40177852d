package com.ka1.app.asr

/** 远场麦克风拾音方向。 */
enum class KaFarMicDirection(val label: String) {
    /** 全向 */
    AUTO("全向"),
    /** 朝前 */
    FRONT("朝前"),
    /** 朝后 */
    BACK("朝后");
}
