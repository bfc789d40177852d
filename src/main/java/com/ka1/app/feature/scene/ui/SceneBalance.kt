package com.ka1.app.feature.scene.ui

import com.ka1.app.auth.AuthService
import com.ka1.app.feature.scene.KaSceneAPI
import com.ka1.app.feature.scene.KaSceneBalanceRelay

/**
 * Fetches the account's available points and writes them back to the balance relay.
 */
internal suspend fun refreshBalance(balanceRelay: KaSceneBalanceRelay) {
    // A null fetch result leaves the relay unchanged and raises no error.
    KaSceneAPI.fetchBalance(AuthService.token)?.let { balance ->
        balanceRelay.apply(balance)
    }
}
