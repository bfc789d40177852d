/*
 * Draws a bottom sheet over the photo that lists the translated blocks grouped into entries,
 * followed by the extra blocks. It can be dragged between three resting offsets: expanded,
 * collapsed and hidden. The header and content heights are measured on layout and fed back into
 * the offsets, so the expanded and collapsed positions follow what the sheet holds. A drag
 * accumulates in dragY and, on release, the policy picks the next stop from the current one plus a
 * velocity projection. Tapping an entry or extra reports a block id through onFocus.
 */
package com.ka1.app.feature.photo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ka1.app.ui.theme.LocalPalette
import kotlin.math.roundToInt

/**
 * The block list under the photo, grouped by the document (PhotoPanelModel): each entry's
 * translation over its source, ingredient items, then the extras refine found. Dragging the
 * header moves it between the three stops.
 */
@Composable
internal fun PhotoTranslationPanel(state: PhotoUiState, onFocus: (String) -> Unit) {
    val palette = LocalPalette.current
    // Rebuilt only when one of these four fields changes, so updates such as refineSpent reuse the
    // grouped model.
    val model = remember(state.blocks, state.documentBlockIds, state.document, state.extraBlockIds) { PhotoPanelModel(state) }
    var stop by remember { mutableStateOf(PhotoTranslationPanelStop.Collapsed) }
    // The live, uncommitted drag distance in pixels; it is reset to 0 once a stop is chosen.
    var dragY by remember { mutableFloatStateOf(0f) }
    // Both heights start at 0 and are filled in by onSizeChanged after the first layout, then
    // shift the expanded and collapsed offsets.
    var headerPx by remember { mutableFloatStateOf(0f) }
    var contentPx by remember { mutableFloatStateOf(0f) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Offsets are measured from the top of the box, so a larger offset places the sheet lower.
        // For example, with a screen of 2000 px and an expanded visible height of 1200 px, the
        // expanded offset is 800.
        val screen = constraints.maxHeight.toFloat()
        val margin = with(density) { PhotoTranslationPanelLayout.HeaderRevealMarginDp.dp.toPx() }
        val expanded = screen - PhotoTranslationPanelLayout.expandedVisibleHeight(screen, headerPx, contentPx)
        val collapsed = screen - PhotoTranslationPanelLayout.minimumVisibleHeight(screen, headerPx, margin)
        // Hidden leaves only the handle strip visible at the bottom.
        val hidden = screen - with(density) { PhotoTranslationPanelPolicy.HiddenHandleHeightDp.dp.toPx() }
        // The drawn offset combines the current stop, the three positions and the live drag.
        val offset = PhotoTranslationPanelPolicy.renderedOffset(stop, expanded, collapsed, hidden, dragY)
        Column(
            Modifier.fillMaxWidth()
                .offset { IntOffset(0, offset.roundToInt()) }
                .height(with(density) { (screen - offset).coerceAtLeast(0f).toDp() })
                .background(palette.sheetBg, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
        ) {
            Column(
                Modifier.fillMaxWidth()
                    .onSizeChanged { headerPx = it.height.toFloat() }
                    .draggable(
                        rememberDraggableState { dragY += it },
                        Orientation.Vertical,
                        onDragStopped = { velocity ->
                            stop = PhotoTranslationPanelPolicy.target(stop, expanded, collapsed, hidden, dragY + velocity * 0.15f)
                            dragY = 0f
                        },
                    )
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(Modifier.size(36.dp, 4.dp).background(palette.divider, RoundedCornerShape(2.dp)))
                // After a refine, what it cost stands beside its result.
                val spent = state.refineSpent.takeIf { it > 0 }?.let { "消耗 $it 译点" }
                Text(
                    listOfNotNull("译文 ${model.entries.size} 段", model.kindLabel, spent).joinToString(" · "),
                    color = palette.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // The inner column sits inside the scroll, so onSizeChanged sees the whole list height
            // rather than the visible part; that full height is what expandedVisibleHeight
            // receives.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Column(
                    Modifier.onSizeChanged { contentPx = it.height.toFloat() }.padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    model.entries.forEach { entry ->
                        val blocks = entry.meta + entry.main
                        Column(Modifier.fillMaxWidth().clickable { blocks.firstOrNull()?.let { onFocus(it.id) } }) {
                            // Headings are set semi-bold; every other kind uses the normal weight.
                            Text(
                                PhotoLayoutPolicy.joinedText(blocks.map { it.translated }),
                                color = palette.textPrimary,
                                fontWeight = if (entry.kind == PhotoDocEntryKind.Heading) FontWeight.SemiBold else FontWeight.Normal,
                            )
                            Text(PhotoLayoutPolicy.joinedText(blocks.map { it.source }), color = palette.textMuted, fontSize = 13.sp)
                            (entry.main.flatMap { it.items.orEmpty() }).forEach { item ->
                                Text("· ${item.dst}", color = palette.textPrimary, fontSize = 14.sp)
                            }
                            // Description blocks show only their translation, without the source
                            // line.
                            entry.desc.forEach { Text(it.translated, color = palette.textSecondary, fontSize = 13.sp) }
                        }
                    }
                    // Extras follow all the entries, each showing its translation over its source.
                    model.extras.forEach { extra ->
                        Column(Modifier.fillMaxWidth().clickable { onFocus(extra.id) }) {
                            Text(extra.translated, color = palette.textPrimary)
                            Text(extra.source, color = palette.textMuted, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
