/*
 * Shows how full scene storage is, as a coloured bar with counts, and offers to clear every
 * scene's messages. The store's index is collected as state, so each index change recomputes the
 * usage through the storage limit policy and then the card level. The level picks the bar colour.
 * Clearing goes through the store and reports the cleared counts in a toast.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.core.KaSceneStorageCardPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageLimitPolicy
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** The Mine sheet's scene storage row: fill by the binding limit, and clearing every scene's messages. */
@Composable
fun SceneStorageCard(onToast: (String) -> Unit) {
    val p = LocalPalette.current
    val context = LocalContext.current
    // remember keeps one store instance for this composition, so KaSceneStore.of is not called
    // again on recomposition.
    val store = remember { KaSceneStore.of(context) }
    val index by store.index.collectAsState()
    // Every figure on the card is derived from this usage, which is recomputed from the index on
    // each recomposition.
    val usage = KaSceneStorageLimitPolicy.usage(index)
    val level = KaSceneStorageCardPolicy.level(usage)
    // As a when expression over the level enum it must be exhaustive, so a new level needs a
    // colour branch here.
    val fill = when (level) {
        KaSceneStorageCardPolicy.Level.Normal -> p.accent
        KaSceneStorageCardPolicy.Level.Warning -> p.warning
        KaSceneStorageCardPolicy.Level.Full -> p.danger
    }
    Column(
        Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("场景存储", Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.body)
            Text(
                "${KaSceneStorageCardPolicy.usedText(usage)} / ${KaSceneStorageCardPolicy.capacityText(usage)}",
                color = p.textSecondary, fontSize = KaType.sm,
            )
        }
        // The track spans the full width and the inner box takes the fraction from fillRatio. For
        // example, 0.25 fills a quarter of the track.
        Box(Modifier.fillMaxWidth().height(6.dp).background(p.progressTrack, KaShape.Pill)) {
            Box(
                Modifier.fillMaxWidth(KaSceneStorageCardPolicy.fillRatio(usage).toFloat()).height(6.dp)
                    .background(fill, KaShape.Pill),
            )
        }
        Text("${usage.sessionCount} 个会话 · ${usage.totalMessageCount} 条消息", color = p.textMuted, fontSize = KaType.xs)
        // The clear button appears only when the policy allows clearing for this usage.
        if (KaSceneStorageCardPolicy.canClear(usage)) {
            SceneButton("清空场景消息", filled = false) {
                // Clearing runs directly in the click handler, and the toast reports the result's
                // session and message counts.
                val r = store.clearAllMessages()
                onToast("已清空 ${r.clearedSessions} 个会话的 ${r.clearedMessages} 条消息")
            }
        }
    }
}
