package com.ka1.app.feature.scene.ui

import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.KaSceneAPI
import com.ka1.app.feature.scene.KaSceneBalanceRelay

/**
 * The translation goes through `AuthService.translateTextCloud`; this only fetches it and then
 * refreshes the balance once.
 *
 * The result goes to `done(literal, spentPoints)`:
 * - a translation → literal and spentPoints are handed back, then the balance is fetched once more
 *   into the balance relay
 * - no result → `literal == null`, `spentPoints == 0`, and the balance is not fetched
 */
internal suspend fun translateWithBalance(
    text: String,
    from: Lang,
    to: Lang,
    done: (literal: String?, deltaSpent: Int) -> Unit,
    balanceRelay: KaSceneBalanceRelay,
) {
    val outcome = AuthService.translateTextCloud(text, from, to)
    // done runs before the balance request, so the caller isn't kept waiting on it. A null outcome
    // reports null and 0.
    done(outcome?.literal, outcome?.spentPoints ?: 0)
    if (outcome != null) {
        // The balance is refreshed only after a translation result. A failed fetch leaves the
        // relay unchanged.
        KaSceneAPI.fetchBalance(AuthService.token)?.let { balance ->
            balanceRelay.apply(balance)
        }
    }
}
