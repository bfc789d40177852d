package com.ka1.app.feature.feedback

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import kotlin.coroutines.cancellation.CancellationException

/** One sent entry: time, review status, text, the reviewer's reason and its picture. */
@Composable
internal fun FeedbackRecordCard(
    record: FeedbackRecord,
    imageCache: SnapshotStateMap<String, Bitmap?>,
    loadImage: suspend (String) -> ByteArray,
    onImageClick: () -> Unit,
) {
    val p = LocalPalette.current
    if (record.hasImage) {
        // Each picture is fetched once per page; a failure is cached as null.
        LaunchedEffect(record.id) {
            if (record.id !in imageCache) imageCache[record.id] = try {
                decodeFeedbackImageAsync(loadImage(record.id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        }
    }
    Column(
        Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row {
            Text(formatFeedbackTime(record.at), Modifier.weight(1f), color = p.textMuted, fontSize = KaType.xs)
            Text(
                record.status.summary(record.rewardMinutes),
                color = when (record.status) {
                    FeedbackStatus.Pending -> p.warning
                    FeedbackStatus.Approved -> p.success
                    FeedbackStatus.Rejected -> p.danger
                },
                fontSize = KaType.xs,
            )
        }
        Text(record.text, color = p.textPrimary, fontSize = KaType.body)
        if (record.reviewReason.isNotBlank()) Text(record.reviewReason, color = p.textSecondary, fontSize = KaType.sm)
        if (record.hasImage) {
            val image = when {
                record.id !in imageCache -> FeedbackImageState.Loading
                else -> imageCache[record.id]?.let { FeedbackImageState.Loaded(it) } ?: FeedbackImageState.Failed
            }
            when (image) {
                FeedbackImageState.Loading -> Text("图片加载中…", color = p.textMuted, fontSize = KaType.xs)
                FeedbackImageState.Failed -> Text("图片加载失败", color = p.textMuted, fontSize = KaType.xs)
                is FeedbackImageState.Loaded -> Image(
                    image.bitmap.asImageBitmap(),
                    "反馈截图",
                    Modifier.size(96.dp).pressable(shape = KaShape.IconSq, onClick = onImageClick),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
