package com.ka1.app.pages

import com.ka1.app.auth.AuthService
import com.ka1.app.openLogin
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /** Register with the e-mailed code, log in, see the balance and ack the notice, redeem a gift once, log out. */
    @Test
    fun registerLogInRedeemGiftLogOut() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        val email = "reg${System.nanoTime() % 1_000_000}@example.com"
        d.openLogin()
        d.click("注册")
        d.type(email, "邮箱")
        d.click("发送验证码")
        assertTrue(d.waitFor { StubServers.backend.lastCode(email) != null })
        d.type(StubServers.backend.lastCode(email)!!, "验证码")
        d.type("secret1", "密码")
        d.click("注册并登录")
        assertTrue(d.texts().toString(), d.waitFor { vm.user.value?.email == email })
        vm.logout()
        d.idle()

        d.openLogin()
        d.type(email, "邮箱")
        d.type("secret1", "密码")
        d.click("立即登录")
        assertTrue(d.waitFor { vm.user.value != null && !d.has("立即登录") })
        d.click("R")
        assertTrue(d.waitFor { d.has(email) })
        // The sheet shows the balance the server keeps.
        fun seconds() = StubServers.backend.userJson(email).getInt("seconds")
        fun balanceShown() = d.has("剩余 ${seconds() / 60} 分钟")
        assertTrue(d.texts().toString(), d.waitFor { balanceShown() })
        // The server's welcome notice. The sheet's own refresh, still on its way, may bring it back: ack until it stays gone.
        assertTrue(d.waitFor { if (d.has("知道了")) d.click("知道了"); !d.has("新用户赠送") && vm.user.value!!.notices.isEmpty() })
        val gift = StubServers.backend.createGiftCode(seconds = 1200)
        d.type(gift, "礼品码或邀请码")
        val before = seconds()
        d.click("兑换礼品码")
        assertTrue(d.waitFor { seconds() > before && balanceShown() })
        d.type(gift, "礼品码或邀请码")
        d.click("兑换礼品码")
        assertTrue(d.waitFor { d.has("礼品码已被使用") })

        d.click(email)
        d.click("退出登录")
        assertTrue(d.waitFor { vm.user.value == null && d.has("我的") })
    }

    /** Reset the password with the e-mailed code and log in with it; delete the account with two taps. */
    @Test
    fun resetPasswordThenDeleteAccount() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        val email = signUp("reset")
        vm.logout()
        d.idle()
        d.openLogin()
        d.click("找回密码")
        d.type(email, "邮箱")
        d.click("发送验证码")
        assertTrue(d.waitFor { d.has("验证码已发送到邮箱") })
        d.type(StubServers.backend.lastCode(email)!!, "验证码")
        d.type("secret2", "密码")
        d.click("重置密码")
        assertTrue(d.texts().toString(), d.waitFor { d.has("密码已重置，请登录") })
        d.type("secret2", "密码")
        d.click("立即登录")
        assertTrue(d.waitFor { vm.user.value?.email == email && !d.has("立即登录") })

        d.click("R")
        assertTrue(d.waitFor { d.has(email) })
        d.click(email)
        d.click("注销账号")
        assertTrue(vm.user.value != null)
        d.click("再次点按确认注销")
        assertTrue(d.waitFor { vm.user.value == null })
        assertFalse(runBlocking { AuthService.login(email, "secret2") })
    }
}
