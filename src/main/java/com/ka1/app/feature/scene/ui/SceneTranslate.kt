package com.ka1.app.feature.scene.ui

import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.KaSceneAPI
import com.ka1.app.feature.scene.KaSceneBalanceRelay

/**
 * 翻译走 `AuthService.translateTextCloud`，此处只负责"拉翻译 + 补一次余额"。
 *
 * 返回值 `done(literal, spentPoints)`：
 * - 拿到翻译结果 → 交回 literal 与 spentPoints，随后再拉一次余额写回余额锚
 * - 没有结果 → `literal == null`、`spentPoints == 0`，不再拉余额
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
