package com.ka1.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.ka1.app.ui.motion.LocalMotionPolicy
import com.ka1.app.ui.theme.KaMotion
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.glassSurface
import com.ka1.app.ui.theme.pressable

/**
 * The app's menu: [items] in a popup that [KaMenuPositionProvider] places by its anchor, revealed
 * over [KaMotion.menuReveal] and closed over [KaMotion.menuDismiss]. A tapped row closes the menu.
 */
@Composable
fun KaMenu(expanded: Boolean, onDismiss: () -> Unit, items: List<KaMenuItem>, align: KaMenuAlign = KaMenuAlign.End) {
    val shown = remember { MutableTransitionState(false) }
    shown.targetState = expanded
    if (!shown.currentState && !shown.targetState) return
    val p = LocalPalette.current
    val animationsEnabled = LocalMotionPolicy.current.animationsEnabled
    val gapPx = with(LocalDensity.current) { 6.dp.roundToPx() }
    Popup(remember(gapPx, align) { KaMenuPositionProvider(gapPx, align) }, onDismiss, PopupProperties(focusable = true)) {
        AnimatedVisibility(
            shown,
            enter = fadeIn(KaMotion.menuReveal(animationsEnabled, items.size)),
            exit = fadeOut(KaMotion.menuDismiss(animationsEnabled)),
        ) {
            Column(Modifier.width(IntrinsicSize.Max).glassSurface(KaShape.Tile).padding(vertical = 6.dp)) {
                items.forEach { item ->
                    val color = when {
                        !item.enabled -> p.textMuted
                        item.danger -> p.danger
                        else -> p.textPrimary
                    }
                    Row(
                        Modifier.fillMaxWidth()
                            .pressable(enabled = item.enabled) { onDismiss(); item.onClick() }
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .then(item.testTag?.let { Modifier.testTag(it) } ?: Modifier),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        item.icon?.let { Icon(it, null, Modifier.size(20.dp), tint = color) }
                        Text(item.text, color = color, fontSize = KaType.body)
                    }
                }
            }
        }
    }
}
