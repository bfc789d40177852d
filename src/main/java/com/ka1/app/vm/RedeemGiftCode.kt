package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// Redeems a gift code: a banner says it was redeemed, or gives the reason the server refused it.
internal suspend fun redeemGiftCode(model: AppViewModel, code: String, done: (String?) -> Unit) {
    val err = AuthService.redeemGift(code)
    if (err == null) model.showBanner("礼品码已兑换", false) else model.showBanner(err, true)
    // The banner is shown before done runs, so done receives the same error (or null) afterwards.
    done(err)
}
