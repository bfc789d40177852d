package com.ka1.app.core

/**
 * Remote tuning knobs: percentages and booleans only.
 */
data class KaRemoteKnobs(
    val farField: Boolean = true,
    val farGateHangover: Int = 56,
    val farGateFloorMilli: Int = 12,
    val farGateFactorX10: Int = 25,              // 2.5
    val noisyGateHangover: Int = 28,
    val endpointDetection: Boolean = true,
    val endpointSensitivityX100: Int = 0,
    val endpointLatencyLevel: Int = 0,
    val maxEndpointDelayMs: Int = 2000,
    val engineReuse: Boolean = true,
    val onboardingVersion: Int = 0
)
