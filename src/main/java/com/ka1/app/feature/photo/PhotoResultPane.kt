package com.ka1.app.feature.photo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The photo (or its erased page after refine) with the translation drawn over each block, zoom
 * and pan, the curved-label surface, hold-to-see-the-original, the refine and surface buttons and
 * the block panel. [photo] is the screen's decoded photo, null until it is decoded.
 */
@Composable
internal fun PhotoResultPane(controller: DefaultPhotoTranslateController, state: PhotoUiState, photo: ImageBitmap?) {
    val page = remember(state.erased, photo) { state.erased?.asImageBitmap() ?: photo }
    val baked by produceState<ImageBitmap?>(null, page, state.surfaceOn, state.cylinder, state.blocks, state.bakedBlockIds) {
        val cylinder = state.cylinder
        value = if (!state.surfaceOn || page == null || cylinder == null) null else withContext(Dispatchers.Default) {
            val items = state.blocks.filter { it.id in state.bakedBlockIds }.map {
                PhotoCylinderRenderer.Item(
                    it.rect.toLayoutRect(), it.translated, it.fontHeight?.toDouble(), it.inkColor ?: 0xFF000000, it.centered, it.lines,
                )
            }
            PhotoCylinderRenderer.bake(page.asAndroidBitmap(), cylinder, items)?.asImageBitmap()
        }
    }
    var original by remember { mutableStateOf(false) }
    val overlay = remember { OverlayVisibilityPolicy() }
    overlay.setCameraActive(state.phase == PhotoPhase.Camera)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val size = state.imageSize ?: return@BoxWithConstraints
        val t = state.transform
        val preferred = when (t.rotationDegrees) {
            90 -> PhotoCaptureOrientation.LandscapeRight
            -90 -> PhotoCaptureOrientation.LandscapeLeft
            else -> PhotoCaptureOrientation.Portrait
        }
        val media = PhotoOrientationPolicy.resolveMediaLayout(
            PhotoSize(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat()),
            PhotoOrientationPolicy.forImageSize(size, preferred),
        )
        val cover = PhotoOrientationPolicy.coverGeometry(size, media.logicalSize)
        Box(
            Modifier.fillMaxSize()
                .pointerInput(Unit) {
                    detectTransformGestures { _, pan, zoom, _ ->
                        val now = controller.state.value.transform
                        controller.updateTransform(
                            now.copy(scale = (now.scale * zoom).coerceIn(1f, 5f), offsetX = now.offsetX + pan.x, offsetY = now.offsetY + pan.y),
                        )
                    }
                }
                .graphicsLayer { scaleX = t.scale; scaleY = t.scale; translationX = t.offsetX; translationY = t.offsetY },
        ) {
            Box(
                Modifier.align(Alignment.Center)
                    .requiredSize(with(density) { media.logicalSize.width.toDp() }, with(density) { media.logicalSize.height.toDp() })
                    .rotate(media.rotationDegrees),
            ) {
                val shown = if (original) photo else baked ?: page
                val described = if (state.refined && !original) "照片（原文已擦除）" else "照片"
                shown?.let { Image(it, contentDescription = described, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                if (overlay.shouldPresent(state.blocks.isNotEmpty()) && !original) {
                    state.blocks.filter { it.id !in state.bakedBlockIds }.forEach { block ->
                        PhotoBlockLabel(block, cover, state.focusedBlockId == block.id, state.refined) { controller.toggleFocus(block.id) }
                    }
                }
            }
        }
        Row(
            Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 56.dp, end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PhotoChip("原图", Modifier.pointerInput(Unit) {
                awaitEachGesture {
                    awaitFirstDown()
                    original = true
                    awaitLiftedInTime()
                    original = false
                }
            })
            PhotoChip(if (state.surfaceOn) "平面" else "曲面", Modifier.clickable(onClick = controller::toggleSurface))
            PhotoChip(
                if (state.refining) "AI 翻译中 ${state.refineDone}/${state.refineTotal}" else "AI 翻译",
                Modifier.clickable(enabled = !state.refining && !state.refined, onClick = controller::refine),
            )
        }
        PhotoTranslationPanel(state, controller::toggleFocus)
    }
}

@Composable
private fun PhotoChip(label: String, modifier: Modifier) {
    Text(
        label,
        color = Color.White,
        modifier = Modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp)).then(modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/**
 * One block's translation in its place: the row's box on the drawn photo, widened to the room the
 * assembler found and turned with the row; on an erased page the text stands on the page itself.
 */
@Composable
private fun PhotoBlockLabel(block: OcrBlock, cover: PhotoCoverGeometry, focused: Boolean, erased: Boolean, onClick: () -> Unit) {
    val density = LocalDensity.current
    val r = PhotoOrientationPolicy.mapNormalizedRect(block.rect, cover)
    val turned = block.quarterTurns != 0
    // A turned row reads along its box's height; the label is laid out flat and turned about the box centre.
    val along = if (turned) r.height else maxOf(r.width, (block.maxLineWidth ?: 0f) * cover.drawnSize.width)
    val across = if (turned) r.width else r.height
    val fontPx = if (turned) across / block.lines else (block.fontHeight ?: (block.rect.height / block.lines)) * cover.drawnSize.height
    val left = if (turned) r.left + (r.width - along) / 2 else r.left
    val top = if (turned) r.top + (r.height - across) / 2 else r.top
    val fill = if (erased) Color.Transparent else block.fillColor?.let { Color(it) } ?: Color.White.copy(alpha = 0.88f)
    Text(
        block.translated,
        color = block.inkColor?.let { Color(it) } ?: Color.Black,
        fontSize = with(density) { (fontPx * PhotoLayoutPolicy.FONT_HEIGHT_RATIO.toFloat()).coerceAtLeast(6f).toSp() },
        lineHeight = with(density) { (across / block.lines).coerceAtLeast(8f).toSp() },
        modifier = Modifier
            .offset { IntOffset(left.roundToInt(), top.roundToInt()) }
            .rotate(Math.toDegrees(block.angle.toDouble()).toFloat() - 90f * block.quarterTurns)
            .requiredWidth(with(density) { along.toDp() })
            .heightIn(min = with(density) { across.toDp() })
            .background(fill)
            .then(if (focused) Modifier.border(2.dp, Color(0xFFFFB300)) else Modifier)
            .clickable(onClick = onClick),
    )
}
