package com.ka1.app.feature.scene.core

/**
 * 入力制限チェック結果。
 *
 * 送信をブロックする場合は [Blocked]、送信可能だが通知が必要な場合は
 * [AllowedWithWarning]、問題なしは [Allowed]。
 *
 * UI層非依存の純粋な値。文言自体はここでは持たず、通知キー [noticeKey] と
 * 表示用引数 [arguments] のみを持つ。
 */
sealed interface KaSceneLimitVerdict {
    /** 送信可能（警告もブロックもなし）。 */
    data object Allowed : KaSceneLimitVerdict

    /**
     * 送信可能だが、通知を表示する。
     */
    data class AllowedWithWarning(
        val noticeKey: String,
        val arguments: List<String>,
    ) : KaSceneLimitVerdict

    /**
     * 送信をブロックする。
     */
    data class Blocked(
        val noticeKey: String,
        val arguments: List<String>,
    ) : KaSceneLimitVerdict

    /** 送信可能か（ブロックされていないか）。 */
    val isAllowed: Boolean get() = this !is Blocked

    /**
     * 画面表示用の通知キー。通知不要なら null。
     */
    val noticeKeyOrNull: String? get() = when (this) {
        is Allowed -> null
        is AllowedWithWarning -> noticeKey
        is Blocked -> noticeKey
    }

    /**
     * 表示用の引数（プレースホルダ埋め込み）。通知不要なら空リスト。
     */
    val argumentList: List<String> get() = when (this) {
        is Allowed -> emptyList()
        is AllowedWithWarning -> arguments
        is Blocked -> arguments
    }
}
