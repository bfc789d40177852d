/*
 * Builds a row whose content slides left over one or two fixed-width action cells anchored at its
 * right end. A single Animatable holds the content's horizontal offset in pixels, from 0 (closed)
 * to the negative open position. Each drag delta snaps the offset, clamped to that range, and
 * releasing settles it fully open or shut depending on whether it passed halfway. Tapping a cell
 * starts the slide shut and runs the action straight away, without waiting for the animation.
 */
package com.ka1.app.feature.history

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaMotion
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * A row that slides left to uncover one or two actions; the primary one sits at the far edge.
 * Running an action slides the row shut again.
 */
@Composable
internal fun SwipeActionsRow(
    onPrimary: () -> Unit,
    primaryLabel: String,
    onSecondary: (() -> Unit)? = null,
    secondaryLabel: String? = null,
    content: @Composable () -> Unit,
) {
    val p = LocalPalette.current
    val scope = rememberCoroutineScope()
    // The offset is remembered per row, so each row keeps its own open state.
    val offset = remember { Animatable(0f) }
    // This width must match ActionCell's 76dp, so that the fully open row uncovers exactly the
    // cells.
    val cellPx = with(LocalDensity.current) { 76.dp.toPx() }
    // For example, at density 2 a cell is 152px, so with a secondary action the row opens to
    // -304px, and with only the primary one to -152px.
    val openAt = -cellPx * (if (onSecondary != null) 2 else 1)
    val run = { action: () -> Unit -> scope.launch { offset.animateTo(0f, KaMotion.standard()) }; action() }
    // Minimum intrinsic height lets the action cells fill exactly the height the content takes.
    Box(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        // The cells are drawn first, so the content box that follows covers them.
        Row(Modifier.align(Alignment.CenterEnd).fillMaxHeight()) {
            if (onSecondary != null) ActionCell(secondaryLabel.orEmpty(), p.accent) { run(onSecondary) }
            ActionCell(primaryLabel, p.danger) { run(onPrimary) }
        }
        // The content's opaque background hides the cells while the row is closed. When released
        // with openAt at -304, an offset of -160 is past -152 and opens the row, while -100 shuts
        // it.
        Box(
            Modifier
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .background(p.sheetBg)
                .draggable(
                    rememberDraggableState { d -> scope.launch { offset.snapTo((offset.value + d).coerceIn(openAt, 0f)) } },
                    Orientation.Horizontal,
                    onDragStopped = { offset.animateTo(if (offset.value < openAt / 2) openAt else 0f, KaMotion.standard()) },
                ),
        ) { content() }
    }
}

@Composable
private fun ActionCell(label: String, fill: Color, onClick: () -> Unit) {
    // Each cell is the fixed 76dp wide that the open distance above is computed from.
    Box(Modifier.width(76.dp).fillMaxHeight().background(fill).pressable(onClick = onClick), Alignment.Center) {
        Text(label, color = Color.White, fontSize = KaType.sm)
    }
}
