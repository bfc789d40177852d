/*
 * Collects one code and sends it to either the invite callback or the gift redemption callback,
 * then shows the outcome under the field. Three remembered states drive the card: the typed code,
 * the last error, and a busy flag that disables both buttons while a request is out. The shared
 * done callback ends each request.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** Redeems a gift code or someone's invite code; the server's refusal stays under the field. */
@Composable
internal fun MineGiftCard(actions: MineSheetActions) {
    val p = LocalPalette.current
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Completion handler shared by both buttons: it clears busy and shows err if there is one. It
    // empties the field only on success, so a rejected code stays in place for editing.
    val done = { err: String? -> busy = false; error = err; if (err == null) code = "" }
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().background(p.cardSurface, KaShape.Card).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("兑换", color = p.textSecondary, fontSize = KaType.sm)
        // Typing clears any error on display, so an old refusal never sits under a newly typed
        // code.
        OutlinedTextField(code, { code = it; error = null }, Modifier.fillMaxWidth().testTag("礼品码或邀请码"), placeholder = { Text("礼品码或邀请码") }, singleLine = true)
        error?.let { Text(it, color = p.danger, fontSize = KaType.xs) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("邀请码每个账号限用一次", Modifier.weight(1f), color = p.textMuted, fontSize = KaType.xs)
            // Busy is set before the call, so no second request can start until done runs. The
            // code is sent exactly as typed, even when it is blank.
            TextButton({ busy = true; actions.onRedeemInvite(code, done) }, enabled = !busy) { Text("使用邀请码", color = p.accent) }
            TextButton({ busy = true; actions.onRedeemGift(code, done) }, enabled = !busy) { Text("兑换礼品码", color = p.accent) }
        }
    }
}
