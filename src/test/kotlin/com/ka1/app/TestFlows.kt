package com.ka1.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.viewModelScope
import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang
import com.ka1.app.more.scrollTo
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue

/**
 * Registers a fresh "[prefix]…@example.com" through AuthService with the code the stand-in sent;
 * with [points], sets the account's scene points on the stand-in and refreshes the signed-in user.
 */
internal fun signUp(prefix: String, points: Int? = null): String {
    val email = "$prefix${System.nanoTime() % 1_000_000}@example.com"
    runBlocking {
        assertNull(AuthService.sendCode(email))
        assertTrue(AuthService.register(email, "secret1", StubServers.backend.lastCode(email)))
        if (points != null) {
            StubServers.backend.setBalances(email, scenePoints = points)
            AuthService.refresh()
        }
    }
    return email
}

/** Opens the Mine sheet from home, signed out. */
internal fun ScreenDriver.openMine() {
    click("我的")
    assertTrue(texts().toString(), waitFor { has("登录 / 注册") })
}

/** Opens 设置 from the Mine sheet, signed out. */
internal fun ScreenDriver.openSettings() {
    openMine()
    scrollTo("设置")
    click("设置")
    assertTrue(texts().toString(), waitFor { has("减少动效") && !has("登录 / 注册") })
}

/** Flips the switch of the settings row [title]: the first toggle after the title. */
internal fun ScreenDriver.toggle(title: String) {
    scrollTo(title)
    val all = nodes()
    val from = all.indexOfFirst { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == title } }
    clickNode(all.drop(from).first { it.config.contains(SemanticsProperties.ToggleableState) })
}

/** Opens the account page from the Mine sheet, signed out: the log-in form. */
internal fun ScreenDriver.openLogin() {
    openMine()
    click("登录 / 注册")
    assertTrue(waitFor { has("立即登录") })
}

/** Passes the first start's walk-through: 开始, three times 下一步, then 知道了. */
internal fun ScreenDriver.passWalkThrough() {
    waitFor { has("欢迎使用") }
    click("开始")
    repeat(3) { click("下一步") }
    click("知道了")
}

/** What the app's on-device translator makes of [text]: a test checks where the app puts it, not what it says. */
internal fun ScreenDriver.onDevice(text: String, from: Lang, to: Lang): String {
    var out: String? = null
    activity.vm.viewModelScope.launch { out = activity.vm.translator.translate(text, from, to) }
    check(waitFor { out != null })
    return out!!
}
