/*
 * Account page whose layout depends on whether vm.user holds a user. When signed in, it shows the
 * e-mail, remaining cloud minutes and invite code, with log-out and a two-tap account deletion.
 * When signed out, a mode index picks login, register or password reset, and that choice decides
 * the fields shown, the code purpose and the main button's call. Login, register and Google
 * sign-in go through submit, which leaves the page on success and otherwise shows
 * AuthService.lastError.
 */
package com.ka1.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.ka1.app.auth.AuthService
import com.ka1.app.core.AppConfig
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch

/**
 * Indexes match mode (0 login, 1 register, 2 reset), and the main button's labels use the same
 * order.
 */
private val Modes = listOf("登录", "注册", "找回密码")

/** Log in, register with an e-mailed code, reset the password; signed in, log out or delete the account. */
@Composable
fun LoginScreen(vm: AppViewModel) {
    val p = LocalPalette.current
    val scope = rememberCoroutineScope()
    val back = rememberPageBack()
    val user by vm.user.collectAsState()
    // Field values are kept when the mode changes, so an e-mail typed for login carries over to
    // reset.
    var mode by remember { mutableStateOf(0) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var invite by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Runs one account call; a signed-in result leaves the page.
    val submit = { call: suspend () -> Boolean ->
        busy = true; error = null; info = null
        scope.launch {
            // The call runs on the composition's scope, so it is cancelled if the page leaves
            // composition.
            val ok = call()
            busy = false
            if (ok) back() else error = AuthService.lastError
        }
        Unit
    }

    KaPage("账号") {
        // Copied to a local so the null check smart-casts.
        val u = user
        if (u != null) {
            item { Text(u.email, color = p.textPrimary, fontSize = KaType.h3) }
            // Integer division rounds down, so 119 seconds shows as 1 minute.
            item { Text("云端时长剩余 ${u.seconds / 60} 分钟 · 邀请码 ${u.inviteCode}", color = p.textSecondary, fontSize = KaType.sm) }
            item {
                OutlinedButton({ vm.logout(); back() }, Modifier.fillMaxWidth()) { Text("退出登录") }
            }
            item {
                // The first tap only arms confirmDelete and changes the label, and the second
                // calls deleteAccount. confirmDelete stays set after a failed call, so the next
                // tap retries at once.
                TextButton({
                    if (!confirmDelete) confirmDelete = true else {
                        busy = true
                        vm.deleteAccount { err -> busy = false; if (err == null) back() else error = err }
                    }
                }, Modifier.fillMaxWidth(), enabled = !busy) {
                    Text(if (confirmDelete) "再次点按确认注销（云端数据将被删除）" else "注销账号", color = p.danger)
                }
            }
            error?.let { item { Text(it, color = p.danger, fontSize = KaType.sm) } }
            // Stops here so the sign-in form is not added for a signed-in user.
            return@KaPage
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Switching mode clears the messages but keeps the typed fields.
                Modes.forEachIndexed { i, label ->
                    KaPill(label, i == mode, 14.dp, 6.dp) { mode = i; error = null; info = null }
                }
            }
        }
        item { OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth().testTag("邮箱"), label = { Text("邮箱") }, singleLine = true) }
        // The code field and its send button appear only for register and reset.
        if (mode != 0) item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(code, { code = it }, Modifier.weight(1f).testTag("验证码"), label = { Text("验证码") }, singleLine = true)
                TextButton({
                    error = null; info = null
                    scope.launch {
                        // The purpose sent follows the mode: register for 1, reset otherwise. A
                        // null result means the code was sent.
                        val err = AuthService.sendCode(email, if (mode == 1) "register" else "reset")
                        if (err == null) info = "验证码已发送到邮箱" else error = err
                    }
                }) { Text("发送验证码", color = p.accent) }
            }
        }
        item {
            OutlinedTextField(
                password, { password = it }, Modifier.fillMaxWidth().testTag("密码"),
                label = { Text(if (mode == 2) "新密码" else "密码") },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
        }
        // The invite field is register-only, and its value is passed even when empty.
        if (mode == 1) item { OutlinedTextField(invite, { invite = it }, Modifier.fillMaxWidth().testTag("邀请码"), label = { Text("邀请码（选填）") }, singleLine = true) }
        error?.let { item { Text(it, color = p.danger, fontSize = KaType.sm) } }
        info?.let { item { Text(it, color = p.success, fontSize = KaType.sm) } }
        item {
            Button({
                when (mode) {
                    0 -> submit { AuthService.login(email, password) }
                    1 -> submit { AuthService.register(email, password, code, invite) }
                    else -> {
                        // Reset does not go through submit because success must not leave the
                        // page; instead it returns to login mode with a notice.
                        busy = true; error = null
                        scope.launch {
                            val ok = AuthService.resetPassword(email, code, password)
                            busy = false
                            if (ok) { mode = 0; info = "密码已重置，请登录" } else error = AuthService.lastError
                        }
                    }
                }
            }, Modifier.fillMaxWidth(), enabled = !busy) { Text(listOf("立即登录", "注册并登录", "重置密码")[mode]) }
        }
        item {
            OutlinedButton({
                submit {
                    // Google sign-in goes through submit, so it shares the busy handling, page
                    // exit and error display; the credential's id and idToken are handed to
                    // AuthService.
                    val credential = GoogleIdTokenCredential.signIn(AppConfig.googleServerClientId)
                    AuthService.signInWithGoogle(credential.id, credential.idToken)
                }
            }, Modifier.fillMaxWidth(), enabled = !busy) { Text("使用 Google 登录") }
        }
    }
}
