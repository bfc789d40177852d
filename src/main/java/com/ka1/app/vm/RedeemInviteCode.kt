package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// Redeems an invite code: a banner says it was redeemed (+30 minutes), or why it failed.
internal suspend fun redeemInviteCode(model: AppViewModel, code: String, done: (String?) -> Unit) {
    val err = AuthService.redeemInvite(code)
    if (err == null) model.showBanner("邀请码已兑换 · +30 分钟", false) else model.showBanner(err, true)
    // done runs after the banner and receives null on success or the error text.
    done(err)
}
