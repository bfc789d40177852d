/*
 * Shows menu rows in a focusable popup, with opening and closing driven by a single transition. A
 * remembered MutableTransitionState follows expanded, and its 0-to-1 progress is turned back into
 * milliseconds so each heading and item row fades in on its own staggered slot. The popup stays
 * composed until the closing animation ends, and a press closes the menu before the row's action
 * runs.
 */
package com.ka1.app.ui.components

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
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
 * The app's menu: [items] in a popup placed by [KaMenuPositionProvider] at the anchor it is
 * composed beside, rows revealed one after another over [KaMotion.menuRevealMillis] and faded out
 * by [KaMotion.menuDismiss], on the glass surface [resolveGlassTier] allows. A tapped row closes
 * the menu, then runs its action; [sectionTitles] puts a heading before the row of that index.
 */
@Composable
internal fun KaMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    items: List<KaMenuItem>,
    align: KaMenuAlign = KaMenuAlign.End,
    sectionTitles: Map<Int, String> = emptyMap(),
) {
    // Remembered so the animation survives recompositions; starting at false makes the first
    // expanded composition animate in rather than appear at once.
    val shown = remember { MutableTransitionState(false) }
    shown.targetState = expanded
    // The popup is left out only when the menu is closed and settled; while dismissing,
    // currentState is still true, so the fade-out keeps drawing.
    if (!shown.currentState && !shown.targetState) return
    val p = LocalPalette.current
    val animationsEnabled = LocalMotionPolicy.current.animationsEnabled
    // Headings take a reveal slot like items, so both count toward the stagger and the total
    // reveal time.
    val rows = items.size + sectionTitles.size
    val totalMs = KaMotion.menuRevealMillis(rows).toFloat()
    // The 4 dp gap becomes pixels for the position provider, which is rebuilt only when the gap or
    // alignment changes.
    val gapPx = with(LocalDensity.current) { 4.dp.roundToPx() }
    Popup(
        popupPositionProvider = remember(gapPx, align) { KaMenuPositionProvider(gapPx, align) },
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        // Opening uses the reveal spec sized by rows, closing uses the dismiss spec, and both
        // receive whether animations are enabled.
        val progress by rememberTransition(shown).animateFloat(
            transitionSpec = { if (targetState) KaMotion.menuReveal(animationsEnabled, rows) else KaMotion.menuDismiss(animationsEnabled) },
        ) { if (it) 1f else 0f }
        // Row i starts MenuRevealPerItemMs after row i - 1 and takes MenuRevealBaseMs to show.
        fun Modifier.reveal(row: Int) = graphicsLayer {
            // Progress times totalMs gives elapsed time t, and row r's alpha is (t − r·PerItem) /
            // Base, clamped. Row 0 is fully shown at t = Base, while row 2 stays hidden until t =
            // 2·PerItem. As progress falls on dismiss, the last rows reach 0 first.
            alpha = ((progress * totalMs - row * KaMotion.MenuRevealPerItemMs) / KaMotion.MenuRevealBaseMs).coerceIn(0f, 1f)
        }
        // The card's alpha follows row 0's curve, so the shadow and glass appear with the first
        // row. IntrinsicSize.Max widens every row to the widest one, so press areas span the card,
        // and content past the height cap scrolls.
        Column(
            Modifier.graphicsLayer { alpha = (progress * totalMs / KaMotion.MenuRevealBaseMs).coerceIn(0f, 1f) }
                .shadow(8.dp, KaShape.Card).glassSurface(KaShape.Card)
                .width(IntrinsicSize.Max).widthIn(min = 140.dp).heightIn(max = 420.dp)
                .verticalScroll(rememberScrollState()).padding(vertical = 6.dp),
        ) {
            // A single counter across headings and items gives each one its stagger index in
            // layout order.
            var row = 0
            items.forEachIndexed { i, item ->
                sectionTitles[i]?.let {
                    Text(it, Modifier.reveal(row++).padding(horizontal = 16.dp, vertical = 4.dp), color = p.textMuted, fontSize = KaType.xs)
                }
                // A disabled row is muted even when it is also marked danger.
                val color = when {
                    !item.enabled -> p.textMuted
                    item.danger -> p.danger
                    else -> p.textPrimary
                }
                // The test tag is added only when the item carries one.
                Row(
                    Modifier.reveal(row++).pressable(enabled = item.enabled, onClick = { onDismiss(); item.onClick() })
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .let { m -> item.testTag?.let { m.testTag(it) } ?: m },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    item.icon?.let { Icon(it, null, Modifier.padding(end = 10.dp).size(18.dp), tint = color) }
                    Text(item.text, color = color, fontSize = KaType.body, maxLines = 1)
                }
            }
        }
    }
}
