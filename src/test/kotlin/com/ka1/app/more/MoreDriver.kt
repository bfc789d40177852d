package com.ka1.app.more

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.auth.AuthService
import com.ka1.launcher.ScreenDriver
import kotlinx.coroutines.runBlocking

/** Starts the app, signs [email] in and opens the Mine sheet row [row]. */
internal fun openFromMine(row: String, email: String): ScreenDriver {
    val d = ScreenDriver.launch()
    check(runBlocking { AuthService.signInWithGoogle(email, "id-token") })
    val avatar = email.take(1).uppercase()
    d.waitFor { d.has(avatar) }
    d.click(avatar)
    d.scrollTo(row)
    d.click(row)
    d.idle(800)
    return d
}

/** Scrolls the topmost list down until [label] shows. */
internal fun ScreenDriver.scrollTo(label: String) {
    repeat(30) {
        if (has(label)) return
        val list = nodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null } ?: error("没有可滚动的列表")
        list.config[SemanticsActions.ScrollBy].action?.invoke(0f, 300f)
        idle()
    }
    error("「$label」不在屏幕上：${texts()}")
}

/** Clicks the first [button] after the text [row] on screen (a row's own button). */
internal fun ScreenDriver.clickIn(row: String, button: String) {
    fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    val all = nodes()
    val from = all.indexOfFirst { n -> n.text().any { it.contains(row) } }
    clickNode(all.drop(from + 1).first { n -> button in n.text() })
}
