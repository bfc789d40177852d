/*
 * Classifies blocked or failed Scene turns and turns each classification into what the UI shows.
 * preflight and reason each produce a KaSceneErrorReason. preflight works from local checks before
 * a turn is sent, and reason works from facts observed after a turn fails. presentation then maps
 * that reason, with the stream state, to a KaSceneErrorPresentation through spec. It also builds a
 * diagnostic string from the row id, tag(reason), the stream state and the request id, and
 * supportCode hashes that same string, so identical inputs give the same support code. No state is
 * kept between calls.
 */
package com.ka1.app.feature.scene.core

/**
 * Pure policy for the Scene error system.
 *
 * It maps observed facts (an HTTP status and/or the backend error code, a
 * transport failure, the stream state, the payload state) to one
 * [KaSceneErrorReason], and a reason to a [KaSceneErrorPresentation].
 */
object KaSceneErrorPolicy {

    /**
     * Pre-flight check, evaluated before a turn is sent. Returns null when the
     * turn may proceed.
     */
    fun preflight(
        isAuthenticated: Boolean,
        isAgeAllowed: Boolean,
        isFeatureEnabled: Boolean,
        inputCharacters: Int,
        inputCharacterLimit: Int,
        balancePoints: Int,
        minimumChargeFloorPoints: Int,
    ): KaSceneErrorReason? = when {
        // The checks run in this order and the first failing one wins, so a user who is
        // unauthenticated and also out of points gets AuthenticationRequired, not BalanceEmpty.
        !isAuthenticated -> KaSceneErrorReason.AuthenticationRequired
        !isAgeAllowed -> KaSceneErrorReason.AgeRestricted
        !isFeatureEnabled -> KaSceneErrorReason.FeatureDisabledRemotely
        // A limit of zero or below turns the length check off; with a limit of 500 and 501
        // characters the result is InputTooLong(501, 500).
        inputCharacterLimit > 0 && inputCharacters > inputCharacterLimit ->
            KaSceneErrorReason.InputTooLong(inputCharacters, inputCharacterLimit)
        // A zero or negative balance is reported before the floor comparison, so a balance of 0
        // with a floor of 0 still blocks the turn as BalanceEmpty.
        balancePoints <= 0 -> KaSceneErrorReason.BalanceEmpty
        // Example: balance 3 with floor 5 gives BalanceBelowEstimate(3, 5), while balance 5 with
        // floor 5 lets the turn proceed.
        balancePoints < minimumChargeFloorPoints -> KaSceneErrorReason.BalanceBelowEstimate(
            balancePoints = balancePoints,
            requiredPoints = minimumChargeFloorPoints,
        )
        else -> null
    }

    /**
     * Classifies one failed turn from whatever facts the client observed. The
     * ordering is a cause hierarchy: a business error code wins over an HTTP
     * status, which wins over a truncated stream, which wins over a transport
     * fault, which wins over a payload defect, which wins over the carrier
     * fallback.
     */
    fun reason(
        serverErrorCode: KaSceneServerErrorCode?,
        httpStatus: Int?,
        transportError: KaSceneTransportError?,
        streamState: KaSceneStreamState,
        payload: KaScenePayloadState,
        carrierFallbackEngaged: Boolean = false,
        retryAfterSeconds: Int? = null,
    ): KaSceneErrorReason {
        // A server error code returns at once, so later facts are ignored, except where a branch
        // copies httpStatus or retryAfterSeconds into the reason.
        if (serverErrorCode != null) {
            return when (serverErrorCode) {
                KaSceneServerErrorCode.AuthRequired, KaSceneServerErrorCode.AuthExpired ->
                    KaSceneErrorReason.AuthenticationRequired

                KaSceneServerErrorCode.InsufficientPoints -> KaSceneErrorReason.BalanceEmpty
                KaSceneServerErrorCode.AgeRestricted -> KaSceneErrorReason.AgeRestricted
                KaSceneServerErrorCode.InputTooLong ->
                    // The precise bound is computed locally at pre-flight; the
                    // server path keeps an open bound rather than inventing one.
                    KaSceneErrorReason.InputTooLong(characters = 0, limit = 0)
                KaSceneServerErrorCode.RateLimited ->
                    KaSceneErrorReason.RateLimited(retryAfterSeconds)
                KaSceneServerErrorCode.FeatureDisabled -> KaSceneErrorReason.FeatureDisabledRemotely
                KaSceneServerErrorCode.ContentRefused -> KaSceneErrorReason.ModerationRefusedWithFallback
                // The status is carried along for the diagnostic tag, so a 503 here becomes
                // server_unavailable:503.
                KaSceneServerErrorCode.UpstreamUnavailable ->
                    KaSceneErrorReason.ServerUnavailable(httpStatus)
            }
        }
        if (httpStatus != null) {
            // Only these four statuses return here. Any other status, such as 500, falls through
            // so that stream, transport and payload facts can still decide, and it is reused by
            // the final ServerUnavailable.
            when (httpStatus) {
                401, 403 -> return KaSceneErrorReason.AuthenticationRequired
                402 -> return KaSceneErrorReason.BalanceEmpty
                413 -> return KaSceneErrorReason.InputTooLong(characters = 0, limit = 0)
                429 -> return KaSceneErrorReason.RateLimited(retryAfterSeconds)
            }
        }
        // A partial stream is checked before the transport error, so a timeout that happens after
        // tokens arrived reports StreamTruncated rather than Timeout.
        if (streamState == KaSceneStreamState.Partial) return KaSceneErrorReason.StreamTruncated
        if (transportError != null) {
            return when {
                // isOffline is tested before the TimedOut comparison, so it takes precedence for
                // any error that matches both.
                transportError.isOffline -> KaSceneErrorReason.Offline
                transportError == KaSceneTransportError.TimedOut -> KaSceneErrorReason.Timeout
                else -> KaSceneErrorReason.ServerUnavailable(httpStatus)
            }
        }
        if (payload == KaScenePayloadState.ModerationFallback) {
            return KaSceneErrorReason.ModerationRefusedWithFallback
        }
        // An empty payload always reports retriedWithoutJSON as false; only Unparsable carries its
        // own flag through.
        if (payload == KaScenePayloadState.Empty) {
            return KaSceneErrorReason.EmptyOrUnparsablePayload(retriedWithoutJSON = false)
        }
        if (payload is KaScenePayloadState.Unparsable) {
            return KaSceneErrorReason.EmptyOrUnparsablePayload(payload.retriedWithoutJSON)
        }
        if (carrierFallbackEngaged) return KaSceneErrorReason.CarrierHijackFallback
        // When no fact points elsewhere, the result is ServerUnavailable with whatever status was
        // seen, or null.
        return KaSceneErrorReason.ServerUnavailable(httpStatus)
    }

    /**
     * Resolves a reason to its presentation: which semantic row it renders,
     * which actions it offers, its billing statement, and the support code +
     * diagnostic summary. Everything here is derivable from the reason and the
     * stream state.
     */
    fun presentation(
        reason: KaSceneErrorReason,
        streamState: KaSceneStreamState = KaSceneStreamState.NotStarted,
        requestID: String? = null,
    ): KaSceneErrorPresentation {
        // spec and diagnostic depend only on the arguments, so the same reason, stream state and
        // request id always give the same presentation and support code.
        val spec = spec(reason, streamState)
        val diagnostic = diagnostic(spec.id, reason, streamState, requestID)
        // Message keys use the lowercased row id, so C1 gives scene.error.c1.title and
        // scene.error.c1.message; keepsInputDraft is true for every reason.
        return KaSceneErrorPresentation(
            id = spec.id,
            titleKey = "scene.error.${spec.id.lowercase()}.title",
            messageKey = "scene.error.${spec.id.lowercase()}.message",
            messageArguments = spec.arguments,
            primaryAction = spec.primary,
            secondaryAction = spec.secondary,
            isRetryable = spec.isRetryable,
            billing = spec.billing,
            keepsInputDraft = true,
            allowsCopy = spec.allowsCopy,
            isSilent = spec.isSilent,
            supportCode = supportCode(spec.id, diagnostic),
            diagnostic = diagnostic,
        )
    }

    /**
     * Per-row settings. The defaults describe a retryable row with a Retry action that charges
     * nothing, and the Offline, ServerUnavailable and payload rows use these defaults unchanged.
     */
    private data class Spec(
        val id: String,
        val arguments: List<String> = emptyList(),
        val primary: KaSceneErrorAction = KaSceneErrorAction.Retry,
        val secondary: KaSceneErrorAction? = null,
        val isRetryable: Boolean = true,
        val billing: KaSceneErrorBilling = KaSceneErrorBilling.NotCharged,
        val allowsCopy: Boolean = false,
        val isSilent: Boolean = false,
    )

    /**
     * The when is exhaustive over the reasons, and streamState only matters for Timeout billing.
     */
    private fun spec(reason: KaSceneErrorReason, streamState: KaSceneStreamState): Spec = when (reason) {
        KaSceneErrorReason.AuthenticationRequired -> Spec(
            id = "C1", primary = KaSceneErrorAction.Login, isRetryable = false,
        )
        KaSceneErrorReason.BalanceEmpty -> Spec(
            id = "C2", primary = KaSceneErrorAction.TopUp,
            secondary = KaSceneErrorAction.Dismiss, isRetryable = false,
        )
        is KaSceneErrorReason.BalanceBelowEstimate -> Spec(
            id = "C3",
            arguments = listOf(reason.balancePoints.toString(), reason.requiredPoints.toString()),
            primary = KaSceneErrorAction.TopUp,
            secondary = KaSceneErrorAction.Dismiss, isRetryable = false,
        )
        KaSceneErrorReason.AgeRestricted -> Spec(
            id = "C4", primary = KaSceneErrorAction.SwitchScene,
            secondary = KaSceneErrorAction.AdjustAge, isRetryable = false,
            billing = KaSceneErrorBilling.NotApplicable,
        )
        is KaSceneErrorReason.InputTooLong -> Spec(
            id = "C5",
            arguments = listOf(reason.characters.toString(), reason.limit.toString()),
            primary = KaSceneErrorAction.SplitInput, isRetryable = false,
        )
        is KaSceneErrorReason.RateLimited -> Spec(
            id = "C6",
            arguments = listOf(reason.retryAfterSeconds?.toString().orEmpty()),
            primary = KaSceneErrorAction.WaitCountdown(reason.retryAfterSeconds),
            isRetryable = true,
        )
        KaSceneErrorReason.FeatureDisabledRemotely -> Spec(
            id = "C7", primary = KaSceneErrorAction.LeaveSession, isRetryable = false,
        )
        KaSceneErrorReason.Offline -> Spec(
            id = "D1",
        )
        // Nothing is charged if the stream never started.
        KaSceneErrorReason.Timeout -> Spec(
            id = "D2",
            billing = if (streamState == KaSceneStreamState.NotStarted) {
                KaSceneErrorBilling.NotCharged
            } else {
                // Any other stream state, including a partial one, bills only the tokens already
                // produced.
                KaSceneErrorBilling.ChargedForProducedTokens
            },
        )
        is KaSceneErrorReason.ServerUnavailable -> Spec(id = "D3")
        KaSceneErrorReason.ExplainContextLost -> Spec(
            id = "F1", primary = KaSceneErrorAction.RewriteInput, isRetryable = false,
        )
        /**
         * A truncated stream charges for what was produced and offers the rebilled retry action.
         */
        KaSceneErrorReason.StreamTruncated -> Spec(
            id = "D4", primary = KaSceneErrorAction.RetryRebilled, isRetryable = true,
            billing = KaSceneErrorBilling.ChargedForProducedTokens,
        )
        is KaSceneErrorReason.EmptyOrUnparsablePayload -> Spec(id = "D5")
        KaSceneErrorReason.ModerationRefusedWithFallback -> Spec(
            id = "D6", primary = KaSceneErrorAction.AcceptFallback,
            secondary = KaSceneErrorAction.RewriteInput, isRetryable = false,
            billing = KaSceneErrorBilling.ChargedForFallbackOnly, allowsCopy = true,
        )
        /**
         * The carrier fallback row is billed normally, allows copy and is marked silent with
         * NoAction as its only action.
         */
        KaSceneErrorReason.CarrierHijackFallback -> Spec(
            id = "D7", primary = KaSceneErrorAction.NoAction, isRetryable = false,
            billing = KaSceneErrorBilling.ChargedNormally, allowsCopy = true,
            isSilent = true,
        )
    }

    /** Stable, low-cardinality machine tag for the diagnostic summary. */
    fun tag(reason: KaSceneErrorReason): String = when (reason) {
        // Every tag is a fixed string except two. ServerUnavailable appends its status, or "-"
        // when it is null, and the payload tag appends "retried" or "first".
        KaSceneErrorReason.AuthenticationRequired -> "auth_required"
        KaSceneErrorReason.BalanceEmpty -> "balance_empty"
        is KaSceneErrorReason.BalanceBelowEstimate -> "balance_below_estimate"
        KaSceneErrorReason.AgeRestricted -> "age_restricted"
        is KaSceneErrorReason.InputTooLong -> "input_too_long"
        is KaSceneErrorReason.RateLimited -> "rate_limited"
        KaSceneErrorReason.FeatureDisabledRemotely -> "feature_disabled"
        KaSceneErrorReason.Offline -> "offline"
        KaSceneErrorReason.Timeout -> "timeout"
        is KaSceneErrorReason.ServerUnavailable -> "server_unavailable:${reason.status ?: "-"}"
        KaSceneErrorReason.StreamTruncated -> "stream_truncated"
        is KaSceneErrorReason.EmptyOrUnparsablePayload ->
            "payload_invalid:${if (reason.retriedWithoutJSON) "retried" else "first"}"
        KaSceneErrorReason.ModerationRefusedWithFallback -> "moderation_fallback"
        KaSceneErrorReason.CarrierHijackFallback -> "carrier_fallback"
        KaSceneErrorReason.ExplainContextLost -> "explain_context_lost"
    }

    private fun diagnostic(
        id: String,
        reason: KaSceneErrorReason,
        streamState: KaSceneStreamState,
        requestID: String?,
    ): String {
        // A null or blank request id becomes "-". For example, a 503 with no id reads "row=D3
        // reason=server_unavailable:503 stream=" followed by the state's wire value and "
        // request=-".
        val request = requestID?.trim().orEmpty()
        return "row=$id reason=${tag(reason)} stream=${streamState.wire} " +
            "request=${request.ifEmpty { "-" }}"
    }

    /**
     * Short, human-readable support code derived from a stable FNV-1a hash of
     * the diagnostic summary, so the same failure reads the same code.
     */
    fun supportCode(id: String, diagnostic: String): String {
        var hash = -0x7EE3623B // FNV-1a 32-bit offset basis
        // toByteArray encodes the string as UTF-8. Each byte is masked to 0..255 so that negative
        // bytes do not sign-extend before the xor.
        for (byte in diagnostic.toByteArray()) {
            // Int multiplication wraps on overflow, which keeps the running hash within 32 bits as
            // FNV-1a expects.
            hash = (hash xor (byte.toInt() and 0xFF)) * 0x01000193
        }
        // Only the low 16 bits are kept, and masking makes them non-negative even when the hash is
        // negative. The result is always four uppercase hex digits after the row id, such as
        // D3-followed by four digits.
        return "$id-${"%04X".format(hash and 0xFFFF)}"
    }
}
