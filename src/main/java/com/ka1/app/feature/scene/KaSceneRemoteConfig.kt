/*
 * Turns a scene config JSON object into a KaSceneRemoteConfig in which each field is null unless
 * its key was present with a usable type. decode reads three nested sections plus one top-level
 * string. Three private extension readers on a nullable JSONObject turn each key into a Boolean,
 * Int or Double, so no lookup throws.
 */
package com.ka1.app.feature.scene

import org.json.JSONObject

/**
 * Remote scene configuration.
 *
 * Every remote field is nullable (null = not sent). Pure decoding with no side effects.
 */

data class KaSceneRemoteConfig(
    // features
    val featureEnabled: Boolean? = null,
    val billingEnabled: Boolean? = null,
    val streamEnabled: Boolean? = null,
    val explainEnabled: Boolean? = null,
    val matEnabled: Boolean? = null,
    val contextAskEnabled: Boolean? = null,
    // limits
    val maxInputChars: Int? = null,
    val maxHistoryTurns: Int? = null,
    val maxContextTokens: Int? = null,
    val maxPointsPerCall: Int? = null,
    val ratePerMinute: Int? = null,
    val contextMaxEntries: Int? = null,
    val contextMaxChars: Int? = null,
    val systemFingerprint: String? = null,
    // estimate
    val estimateHit: Double? = null,
    val estimateMiss: Double? = null,
    val estimateOut: Double? = null,
    val estimatePointYuan: Double? = null,
    val estimateBaseTokens: Int? = null,
) {
    companion object {
        /** Lenient parsing: a missing key or one of the wrong type gives null. */
        fun decode(obj: JSONObject): KaSceneRemoteConfig {
            // optJSONObject gives null when a section is absent or not an object. The readers
            // below accept that null receiver, so a missing section makes all of its fields null
            // instead of failing.
            val features = obj.optJSONObject("features")
            val limits = obj.optJSONObject("limits")
            val estimate = obj.optJSONObject("estimate")
            // systemFingerprint is read from the top level, not from limits, and only a JSON
            // string is kept.
            return KaSceneRemoteConfig(
                featureEnabled = features.bool("enabled"),
                billingEnabled = features.bool("billing"),
                streamEnabled = features.bool("stream"),
                explainEnabled = features.bool("explain"),
                matEnabled = features.bool("mat"),
                contextAskEnabled = features.bool("contextAsk"),
                maxInputChars = limits.int("maxInputChars"),
                maxHistoryTurns = limits.int("maxHistoryTurns"),
                maxContextTokens = limits.int("maxContextTokens"),
                maxPointsPerCall = limits.int("maxPointsPerCall"),
                ratePerMinute = limits.int("ratePerMinute"),
                contextMaxEntries = limits.int("contextMaxEntries"),
                contextMaxChars = limits.int("contextMaxChars"),
                systemFingerprint = obj.opt("systemFingerprint") as? String,
                estimateHit = estimate.double("hit"),
                estimateMiss = estimate.double("miss"),
                estimateOut = estimate.double("out"),
                estimatePointYuan = estimate.double("pointYuan"),
                estimateBaseTokens = estimate.int("baseTokens"),
            )
        }

        /**
         * Only a real Boolean is kept; a string such as "true" or the number 1 gives null.
         */
        private fun JSONObject?.bool(key: String): Boolean? = this?.opt(key) as? Boolean
        /**
         * Any JSON number is accepted and truncated toward zero, so 2.9 gives 2, while a numeric
         * string like "5" gives null.
         */
        private fun JSONObject?.int(key: String): Int? = (this?.opt(key) as? Number)?.toInt()
        /**
         * Integer values widen, so 3 gives 3.0; non-numeric values give null.
         */
        private fun JSONObject?.double(key: String): Double? = (this?.opt(key) as? Number)?.toDouble()
    }
}
