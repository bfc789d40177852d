/*
 * Turns a point balance into a rough count of short round trips, and flags balances that are low
 * but still above zero.
 */
package com.ka1.app.feature.scene.core

/** Converts the balance into a rough estimate. */
object KaSceneBalanceHintPolicy {

    const val shortRoundTripPoints = 6

    const val lowBalanceRoundTrips = 20

    fun estimatedRoundTrips(balancePoints: Int): Int =
        if (balancePoints > 0) balancePoints / shortRoundTripPoints else 0

    val lowBalanceThresholdPoints: Int get() = shortRoundTripPoints * lowBalanceRoundTrips

    /**
     * Zero or negative balances are never low; with the threshold of 6 × 20 = 120, a balance of
     * 119 is low and 120 is not.
     */
    fun isLow(balancePoints: Int): Boolean =
        balancePoints > 0 && balancePoints < lowBalanceThresholdPoints
}
