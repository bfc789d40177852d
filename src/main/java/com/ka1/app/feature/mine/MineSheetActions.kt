package com.ka1.app.feature.mine

import com.ka1.app.navigation.AppRoute

/**
 * What the Mine sheet's rows can do. The redeem callbacks report null on success, else the
 * server's reason.
 */
data class MineSheetActions(
    val onDismiss: () -> Unit,
    val onToast: (String) -> Unit,
    val onNavigate: (AppRoute) -> Unit,
    val onEnterPip: () -> Unit,
    val onRedeemGift: (code: String, done: (String?) -> Unit) -> Unit,
    val onRedeemInvite: (code: String, done: (String?) -> Unit) -> Unit,
)
