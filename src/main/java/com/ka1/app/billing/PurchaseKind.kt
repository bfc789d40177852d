/*
 * Lists the three balance types a user can buy. Each one carries its display texts and a prefix
 * string for its product ids.
 */
package com.ka1.app.billing

/**
 * Every entry must supply all four strings, because none of them has a default.
 */
enum class PurchaseKind(
    val title: String,
    val subtitle: String,
    val balanceTitle: String,
    val idPrefix: String,
) {
    CloudTime(
        title = "购买云端时长",
        subtitle = "对话与聆听的云端模式按秒消耗",
        balanceTitle = "当前云端时长",
        idPrefix = "ydsc",
    ),
    VoiceCharacters(
        title = "购买音色字符",
        subtitle = "用我的音色播报译文时按字符消耗",
        balanceTitle = "当前音色字符",
        idPrefix = "yszf",
    ),
    ScenePoints(
        title = "购买 KIVO 译点",
        subtitle = "用于场景翻译与云端文字翻译",
        balanceTitle = "当前译点",
        idPrefix = "yidian",
    ),
}
