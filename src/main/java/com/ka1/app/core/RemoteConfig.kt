/*
 * Builds the knob set from an optional JSON document with four sections. Each field is read
 * through two local helpers that keep the base value when a section or key is absent or has the
 * wrong type, and integer fields are also clamped to a fixed range.
 */
package com.ka1.app.core

import org.json.JSONObject

/**
 * Builds [KaRemoteKnobs] from a remote config document. Missing or mistyped
 * values fall back to [base]; integers are clamped to their allowed range.
 */
fun parseRemoteKnobs(root: JSONObject, base: KaRemoteKnobs = KaRemoteKnobs()): KaRemoteKnobs {
    fun int(obj: JSONObject?, key: String, min: Int, max: Int, fallback: Int): Int {
        // Any JSON number is accepted, then truncated by toInt and clamped: 2.9 for
        // endpointLatencyLevel becomes 2, and 7 becomes 3. A string such as "5" is not a Number,
        // so the fallback is used.
        val number = obj?.opt(key) as? Number ?: return fallback
        return number.toInt().coerceIn(min, max)
    }

    // Only a real JSON boolean counts; the string "true" or the number 1 keeps the fallback.
    fun bool(obj: JSONObject?, key: String, fallback: Boolean): Boolean =
        (obj?.opt(key) as? Boolean) ?: fallback

    val features = root.optJSONObject("features")
    val limits = root.optJSONObject("limits")
    val asr = root.optJSONObject("asr")
    val onboarding = root.optJSONObject("onboarding")
    // The arguments are positional, so their order must match the constructor's parameter order.
    return KaRemoteKnobs(
        bool(features, "farField", base.farField),
        int(limits, "farGateHangover", 1, 300, base.farGateHangover),
        int(limits, "farGateFloorMilli", 1, 200, base.farGateFloorMilli),
        int(limits, "farGateFactorX10", 10, 100, base.farGateFactorX10),
        int(limits, "noisyGateHangover", 8, 120, base.noisyGateHangover),
        bool(asr, "endpointDetection", base.endpointDetection),
        int(asr, "endpointSensitivityX100", -100, 100, base.endpointSensitivityX100),
        int(asr, "endpointLatencyLevel", 0, 3, base.endpointLatencyLevel),
        int(asr, "maxEndpointDelayMs", 500, 3000, base.maxEndpointDelayMs),
        bool(asr, "engineReuse", base.engineReuse),
        int(onboarding, "version", 0, 1000, base.onboardingVersion),
    )
}
