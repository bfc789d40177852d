/*
 * Draws the Mine sheet's pinned title row with a close button. The title changes only with whether
 * the profile is logged in, and the close box forwards taps to onDismiss.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/** The sheet's title bar; it stays on top while the rows scroll. */
@Composable
internal fun MineStickyHeader(profile: MineProfile, onDismiss: () -> Unit) {
    val p = LocalPalette.current
    // The opaque sheetBg background keeps scrolled rows from showing through the pinned header.
    Row(Modifier.fillMaxWidth().background(p.sheetBg).padding(start = 20.dp, end = 8.dp, top = 8.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (profile.loggedIn) "我的" else "我的 · 未登录", Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.h2)
        // The 44dp box gives the 22dp close icon a larger circular touch target.
        Box(Modifier.size(44.dp).pressable(feedback = PressFeedback.Circular, onClick = onDismiss), Alignment.Center) {
            Icon(KaIcon.Close.imageVector, "关闭", Modifier.size(22.dp), tint = p.textPrimary)
        }
    }
}
