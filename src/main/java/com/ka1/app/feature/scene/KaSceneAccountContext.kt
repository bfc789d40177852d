/*
 * Account flags and points balance; flags default true, balance zero.
 */
package com.ka1.app.feature.scene

data class KaSceneAccountContext(
    val isAuthenticated: Boolean = true,
    val isAgeAllowed: Boolean = true,
    val isFeatureEnabled: Boolean = true,
    val balancePoints: Int = 0,
)
