package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// 礼品码兑换：成功弹"已兑换"，服务端拒绝则弹原因。
internal suspend fun redeemGiftCode(model: AppViewModel, code: String, done: (String?) -> Unit) {
    val err = AuthService.redeemGift(code)
    if (err == null) model.showBanner("礼品码已兑换", false) else model.showBanner(err, true)
    // The banner is shown before done runs, so done receives the same error (or null) afterwards.
    done(err)
}
