/*
 * Turns a raw server code into a Classified pair of an optional error code and a payload state.
 * classify normalises the string, then matches it against fixed aliases, several of which collapse
 * onto one error code. Null, blank and unrecognised codes all give no error with an Ok payload.
 */
package com.ka1.app.feature.scene.core

import java.util.Locale

/**
 * Normalises the server's `code` onto a small [KaSceneServerErrorCode]
 * alphabet the UI localises, plus a [KaScenePayloadState].
 */
object KaSceneServerCodeMap {

    /**
     * A null code means the server string mapped to no error code.
     */
    data class Classified(
        val code: KaSceneServerErrorCode?,
        val payload: KaScenePayloadState,
    )

    fun classify(rawCode: String?): Classified {
        /**
         * Locale.ROOT keeps lowercasing the same whatever the device locale.
         */
        val normalized = rawCode?.trim()?.lowercase(Locale.ROOT)
        /**
         * For example, "  " trims to empty and returns no error with an Ok payload.
         */
        if (normalized.isNullOrEmpty()) return Classified(null, KaScenePayloadState.Ok)
        /**
         * Only the refusal codes change the payload to ModerationFallback; empty_result sets no
         * code but gives Unparsable(true).
         */
        return when (normalized) {
            "auth_required", "auth_expired", "unauthorized" ->
                Classified(KaSceneServerErrorCode.AuthRequired, KaScenePayloadState.Ok)
            "age_restricted" ->
                Classified(KaSceneServerErrorCode.AgeRestricted, KaScenePayloadState.Ok)
            "rate_limited" ->
                Classified(KaSceneServerErrorCode.RateLimited, KaScenePayloadState.Ok)
            "input_too_long", "context_too_long" ->
                Classified(KaSceneServerErrorCode.InputTooLong, KaScenePayloadState.Ok)
            "not_configured", "upstream_error", "provider_unknown", "upstream_unavailable" ->
                Classified(KaSceneServerErrorCode.UpstreamUnavailable, KaScenePayloadState.Ok)
            "insufficient_points", "no_points" ->
                Classified(KaSceneServerErrorCode.InsufficientPoints, KaScenePayloadState.Ok)
            "feature_off", "feature_disabled" ->
                Classified(KaSceneServerErrorCode.FeatureDisabled, KaScenePayloadState.Ok)
            "refused" ->
                // Surface a moderation notice for refusals.
                Classified(KaSceneServerErrorCode.ContentRefused, KaScenePayloadState.ModerationFallback)
            "content_refused" ->
                Classified(KaSceneServerErrorCode.ContentRefused, KaScenePayloadState.ModerationFallback)
            "empty_result" ->
                Classified(null, KaScenePayloadState.Unparsable(true))
            else -> Classified(null, KaScenePayloadState.Ok)
        }
    }
}
