package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// 邀请码兑换：成功弹"已兑换 · +30 分钟"，失败弹原因。
internal suspend fun redeemInviteCode(model: AppViewModel, code: String, done: (String?) -> Unit) {
    val err = AuthService.redeemInvite(code)
    if (err == null) model.showBanner("邀请码已兑换 · +30 分钟", false) else model.showBanner(err, true)
    // done runs after the banner and receives null on success or the error text.
    done(err)
}
