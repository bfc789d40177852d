package com.ka1.app.feature.scene.ui

import com.ka1.app.auth.AuthService
import com.ka1.app.feature.scene.KaSceneAPI
import com.ka1.app.feature.scene.KaSceneBalanceRelay

/**
 * 取账户可用点数并写回余额锚。
 */
internal suspend fun refreshBalance(balanceRelay: KaSceneBalanceRelay) {
    // A null fetch result leaves the relay unchanged and raises no error.
    KaSceneAPI.fetchBalance(AuthService.token)?.let { balance ->
        balanceRelay.apply(balance)
    }
}
