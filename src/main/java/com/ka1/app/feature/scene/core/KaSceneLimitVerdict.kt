package com.ka1.app.feature.scene.core

/**
 * Result of an input limit check.
 *
 * [Blocked] when sending is blocked, [AllowedWithWarning] when sending is allowed but needs a
 * notice, and [Allowed] when all is well.
 *
 * A pure value, independent of the UI layer. It holds no wording itself, only the notice key
 * [noticeKey] and the display arguments [arguments].
 */
sealed interface KaSceneLimitVerdict {
    /** Sending allowed (neither warning nor block). */
    data object Allowed : KaSceneLimitVerdict

    /**
     * Sending allowed, but a notice is shown.
     */
    data class AllowedWithWarning(
        val noticeKey: String,
        val arguments: List<String>,
    ) : KaSceneLimitVerdict

    /**
     * Sending is blocked.
     */
    data class Blocked(
        val noticeKey: String,
        val arguments: List<String>,
    ) : KaSceneLimitVerdict

    /** Whether sending is allowed (not blocked). */
    val isAllowed: Boolean get() = this !is Blocked

    /**
     * The notice key to show on screen; null when no notice is needed.
     */
    val noticeKeyOrNull: String? get() = when (this) {
        is Allowed -> null
        is AllowedWithWarning -> noticeKey
        is Blocked -> noticeKey
    }

    /**
     * The display arguments (filled into placeholders); an empty list when no notice is needed.
     */
    val argumentList: List<String> get() = when (this) {
        is Allowed -> emptyList()
        is AllowedWithWarning -> arguments
        is Blocked -> arguments
    }
}
