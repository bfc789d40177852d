package com.ka1.app.feature.scene.core

/** Server error codes with their wire names. */
enum class KaSceneServerErrorCode(val wire: String) {
    AuthRequired("auth_required"),
    /**
     * classify maps "auth_expired" to AuthRequired, so that mapping never yields this entry.
     */
    AuthExpired("auth_expired"),
    InsufficientPoints("insufficient_points"),
    AgeRestricted("age_restricted"),
    InputTooLong("input_too_long"),
    RateLimited("rate_limited"),
    FeatureDisabled("feature_disabled"),
    ContentRefused("content_refused"),
    /** Covers upstream_unavailable, not_configured, upstream_error, and
     *  provider_unknown defensively. */
    UpstreamUnavailable("upstream_unavailable"),
}
