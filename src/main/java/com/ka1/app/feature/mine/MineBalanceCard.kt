/*
 * Shows the signed-in user's balances in one card and offers copy and top-up actions. Every value
 * shown comes from the MineBalance that is passed in. The copy button writes the invite code to
 * the system clipboard and confirms with a toast through actions. The top-up button appears only
 * when purchaseAvailable is true, and it navigates to the purchase route.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.ka1.app.navigation.AppRoute
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** Cloud time left, scene points, voice characters and the user's own invite code. */
@Composable
internal fun MineBalanceCard(balance: MineBalance, purchaseAvailable: Boolean, actions: MineSheetActions) {
    val p = LocalPalette.current
    val clipboard = LocalClipboardManager.current
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().background(p.cardSurface, KaShape.Card).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("云端时长", Modifier.weight(1f), color = p.textSecondary, fontSize = KaType.sm)
            // The remaining cloud time is shown in minutes, taken from the seconds balance divided
            // by 60.
            Text("剩余 ${balance.seconds / 60} 分钟", color = p.textPrimary, fontSize = KaType.h3)
        }
        // Progress is seconds divided by usageMax, clamped to 0..1; 1800 seconds out of 3600 fills
        // half the bar, and a balance above usageMax shows a full bar.
        LinearProgressIndicator(
            progress = { (balance.seconds.toFloat() / balance.usageMax).coerceIn(0f, 1f) },
            Modifier.fillMaxWidth(),
            color = p.progressFill,
            trackColor = p.progressTrack,
        )
        Row {
            Text("译点 ${balance.scenePoints}", Modifier.weight(1f), color = p.textSecondary, fontSize = KaType.sm)
            // The voice-character count appears only for accounts that have a voice; otherwise the
            // scene points label has nothing to its right.
            if (balance.hasVoice) Text("音色字符 ${balance.voiceChars}", color = p.textSecondary, fontSize = KaType.sm)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("我的邀请码 ${balance.inviteCode}", Modifier.weight(1f), color = p.textSecondary, fontSize = KaType.sm)
            TextButton({
                // The code goes to the clipboard first, and only then does the toast confirm the
                // copy.
                clipboard.setText(AnnotatedString(balance.inviteCode))
                actions.onToast("邀请码已复制")
            }) { Text("复制", color = p.accent, fontSize = KaType.sm) }
            // Without purchase support the top-up button is left out, and the copy button ends the
            // row.
            if (purchaseAvailable) TextButton({ actions.onNavigate(AppRoute.Purchase) }) { Text("充值", color = p.accent, fontSize = KaType.sm) }
        }
    }
}
