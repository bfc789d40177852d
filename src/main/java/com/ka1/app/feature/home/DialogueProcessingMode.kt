/*
 * Lists the dialogue processing modes, each carrying a display label, a one-character compact
 * label and a fixed UI test tag.
 */
package com.ka1.app.feature.home

enum class DialogueProcessingMode(
    val label: String,
    val compactLabel: String,
    val testTag: String,
) {
    Local("本地", "本", "home-processing-local"),
    Cloud("云端", "云", "home-processing-cloud"),
    Offline("离线", "离", "home-processing-offline"),
    Noisy("嘈杂", "噪", "home-processing-noisy"),
}
