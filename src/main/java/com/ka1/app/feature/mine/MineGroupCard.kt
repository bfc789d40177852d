/*
 * Draws a list of MineSheetItem rows inside one card. Each row has an icon, a title, an optional
 * subtitle and an optional badge, and ends in either a switch or a chevron. Tapping a row and
 * flipping its switch both run the same open action. That action navigates to the item's route
 * when its destination has one, and otherwise enters picture-in-picture.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.navigation.appRoute
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/** One card of rows; a row opens its page, or picture-in-picture, which has no page. */
@Composable
internal fun MineGroupCard(items: List<MineSheetItem>, actions: MineSheetActions) {
    val p = LocalPalette.current
    Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().background(p.cardSurface, KaShape.Card).padding(vertical = 4.dp)) {
        items.forEach { item ->
            val open = { item.destination.appRoute?.let(actions.onNavigate) ?: actions.onEnterPip() }
            Row(Modifier.fillMaxWidth().pressable(onClick = open).padding(horizontal = 18.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(item.icon.imageVector, null, Modifier.size(22.dp), tint = p.accent)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = p.textPrimary, fontSize = KaType.body)
                    item.subtitle?.let { Text(it, color = p.textMuted, fontSize = KaType.xs) }
                }
                // The optional badge is a small pill that sits before the trailing switch or
                // chevron.
                item.badge?.let { Text(it, Modifier.background(p.selectedFill, KaShape.Pill).padding(horizontal = 8.dp, vertical = 2.dp), color = p.selectedOn, fontSize = KaType.micro) }
                val toggle = item.toggleState
                // The switch ignores the new checked value and simply runs open, so its position
                // depends entirely on the toggleState supplied by the caller.
                if (toggle != null) Switch(toggle, { open() }) else Icon(KaIcon.ChevronRight.imageVector, null, Modifier.size(20.dp), tint = p.textMuted)
            }
        }
    }
}
