package com.ka1.app.core

/**
 * Process-wide mutable settings; readers see a reassigned value on their next access.
 */
object AppConfig {

    /** Development switch: without a backend, a local mock answers. */
    var mockBackend: Boolean = false

    /** Base URL of the backend API (no trailing slash). */
    var apiBaseURL: String = "https://api.app.example"

    /** URL of the version update check. */
    var appVersionURL: String = "https://app.example/app-version.json"

    /** Google Sign-In server client ID. */
    var googleServerClientId: String =
        "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    /** Soniox API key, empty by default. */
    var sonioxApiKey: String = ""

    /** URL of the backend's ASR relay. */
    var asrWsUrl: String = "wss://asr.app.example/asr"

    /** Whether to go through the backend relay. */
    var useBackendProxy: Boolean = true

    var sonioxProxyBilling: Boolean = true

    /**
     * Read-only trade vocabulary; unlike the other settings, it cannot be reassigned.
     */
    val sonioxContextTerms: List<String> = listOf(
        "批发", "报价", "发货", "现货", "一件代发", "海关", "清关", "运费", "汇率", "退换货"
    )

    /** Usable when the key is non-blank and not a "YOUR_" placeholder. */
    fun sonioxReady(): Boolean = sonioxApiKey.isNotBlank() && !sonioxApiKey.startsWith("YOUR_")
}
