/*
 * Models scene request failures as a sealed hierarchy, so a when over it must cover every case;
 * cases without details are singleton objects, while cases with details are data classes compared
 * by their fields.
 */
package com.ka1.app.feature.scene.core

/**
 * Reasons a scene request can fail, some carrying the details needed to
 * describe the failure.
 */
sealed interface KaSceneErrorReason {
    data object Offline : KaSceneErrorReason
    data object Timeout : KaSceneErrorReason
    /**
     * retryAfterSeconds is nullable, so callers must handle a missing wait.
     */
    data class RateLimited(val retryAfterSeconds: Int?) : KaSceneErrorReason
    /**
     * status is nullable, so a code may be absent.
     */
    data class ServerUnavailable(val status: Int?) : KaSceneErrorReason
    data object AuthenticationRequired : KaSceneErrorReason
    data class BalanceBelowEstimate(val balancePoints: Int, val requiredPoints: Int) : KaSceneErrorReason
    data object BalanceEmpty : KaSceneErrorReason
    data class InputTooLong(val characters: Int, val limit: Int) : KaSceneErrorReason
    data object AgeRestricted : KaSceneErrorReason
    data object ExplainContextLost : KaSceneErrorReason
    data object StreamTruncated : KaSceneErrorReason
    data class EmptyOrUnparsablePayload(val retriedWithoutJSON: Boolean) : KaSceneErrorReason
    data object ModerationRefusedWithFallback : KaSceneErrorReason
    data object FeatureDisabledRemotely : KaSceneErrorReason
    data object CarrierHijackFallback : KaSceneErrorReason
}
