package com.ka1.app.core

/**
 * Process-wide mutable settings; readers see a reassigned value on their next access.
 */
object AppConfig {

    /** 开发开关：无后端时走本地模拟。 */
    var mockBackend: Boolean = false

    /** 后端 API 基址（无尾部斜杠）。 */
    var apiBaseURL: String = "https://api.app.example"

    /** 版本升级检查地址。 */
    var appVersionURL: String = "https://app.example/app-version.json"

    /** Google Sign-In 服务端客户端 ID。 */
    var googleServerClientId: String =
        "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    /** Soniox API key，默认为空。 */
    var sonioxApiKey: String = ""

    /** 后端 ASR 中转地址。 */
    var asrWsUrl: String = "wss://asr.app.example/asr"

    /** 是否走后端中转。 */
    var useBackendProxy: Boolean = true

    var sonioxProxyBilling: Boolean = true

    /**
     * Read-only trade vocabulary; unlike the other settings, it cannot be reassigned.
     */
    val sonioxContextTerms: List<String> = listOf(
        "批发", "报价", "发货", "现货", "一件代发", "海关", "清关", "运费", "汇率", "退换货"
    )

    /** key 非空且不是 "YOUR_" 占位符时可用。 */
    fun sonioxReady(): Boolean = sonioxApiKey.isNotBlank() && !sonioxApiKey.startsWith("YOUR_")
}
