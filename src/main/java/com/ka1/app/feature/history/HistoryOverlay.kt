/*
 * Shows the full-screen history window, with days of records on one tab and favourite folders on
 * the other. Remembered local state holds the tab, the open day or folder, the record being filed
 * and whether a new folder is being named. The open page is looked up again from `content` on
 * every recomposition. The window's reveal is played in on first composition and played out before
 * `actions` runs on close. Back first unwinds panels and pages through BackHandler; only at the
 * top level does PredictiveBackHandler drive the reveal with the gesture.
 */
package com.ka1.app.feature.history

import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ka1.app.core.HistoryItem
import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.screens.KaPill
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * History by day and the favourite folders. Day and folder pages, the favourite picker and the
 * new-folder field are drawn in this window, so back closes them before the overlay.
 */
@Composable
fun HistoryOverlay(
    content: HistoryOverlayContent,
    actions: HistoryOverlayActions,
    revealState: HistoryRevealState,
    motion: MotionPolicy,
) {
    val p = LocalPalette.current
    val scope = rememberCoroutineScope()
    // False shows the history tab and true the favourites tab. Opening a page leaves this
    // untouched, so going back returns to the same tab.
    var favorites by remember { mutableStateOf(false) }
    // Only the date and the folder id are held, not their items, so a page always shows the
    // current content for that key.
    var day by remember { mutableStateOf<LocalDate?>(null) }
    var folderId by remember { mutableStateOf<String?>(null) }
    var picking by remember { mutableStateOf<HistoryItem?>(null) }
    // True raises the new-folder panel. It is set only by the favourites tab's toolbar button.
    var naming by remember { mutableStateOf(false) }
    // Grouping reruns only when `content.history` changes by equality, not on every recomposition.
    val days = remember(content.history) { groupHistoryByDay(content.history) }
    // A day or folder emptied or deleted from under its page falls back to the list.
    val dayItems = days.firstOrNull { it.key == day }?.value
    val folder = content.folders.firstOrNull { it.id == folderId }
    // A page counts as open only if its key still resolves. When it is open, the header shows the
    // back arrow, the tabs are hidden and BackHandler is enabled.
    val sub = dayItems != null || folder != null
    // The dismissal is launched in the remembered scope so a plain click can start it. The
    // trailing Unit gives the lambda the `() -> Unit` type that IconCell takes.
    val close = { scope.launch { dismissReveal(revealState, motion, actions) }; Unit }

    LaunchedEffect(Unit) { presentReveal(revealState, motion) }
    // Back closes one layer at a time: the picker, then the naming panel, then the page. For
    // example, with the picker open over a day page, the first back closes the picker and the
    // second returns to the list.
    BackHandler(picking != null || naming || sub) {
        when {
            picking != null -> picking = null
            naming -> naming = false
            else -> { day = null; folderId = null }
        }
    }
    // This handler is enabled exactly when the one above is disabled, so each back gesture reaches
    // only one of them. With animations off, the no-op collector ignores the gesture's progress
    // and the window only reacts once the gesture completes.
    PredictiveBackHandler(picking == null && !naming && !sub) { progress ->
        try {
            progress.collect(if (motion.animationsEnabled) RevealProgressCollector(revealState) else NoOpBackEventCollector)
            dismissReveal(revealState, motion, actions)
        } catch (e: CancellationException) {
            scope.launch { presentReveal(revealState, motion) }
            throw e
        }
    }

    Box(
        Modifier.fillMaxSize().graphicsLayer {
            val r = revealState.progress
            alpha = r
            translationY = (1f - r) * 48.dp.toPx()
        }.background(p.sheetBg),
    ) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                if (sub) IconCell(KaIcon.ChevronLeft, "返回") { day = null; folderId = null }
                // The check is on dayItems rather than `day`, so a stale date never titles the
                // page.
                val title = dayItems?.let { day?.dayLabel() } ?: folder?.name ?: "历史记录"
                Text(title, Modifier.weight(1f).padding(horizontal = 12.dp), color = p.textPrimary, fontSize = KaType.h2)
                IconCell(KaIcon.Close, "关闭", close)
            }
            if (!sub) {
                Row(Modifier.padding(horizontal = 20.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    KaPill("历史", !favorites, 16.dp, 7.dp) { favorites = false }
                    KaPill("收藏", favorites, 16.dp, 7.dp) { favorites = true }
                }
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // If both keys resolve, the day page takes precedence over the folder page.
                when {
                    // Day rows have no key and so are keyed by index. Choosing a record there
                    // opens the picker for it.
                    dayItems != null -> items(dayItems.size, contentType = HistoryItemsContentType(HistoryItemsNullLambda, dayItems)) { i ->
                        HistoryItemsContent(dayItems, actions) { picking = it }(this, i)
                    }
                    // A folder never holds one record twice, so the whole record keys its row.
                    folder != null -> items(folder.items.size, key = nonNullKey(FavoriteItemsKey({ it.toString() }, folder.items)), contentType = FavoriteItemsContentType(FavoriteItemsNullLambda, folder.items)) { i ->
                        FavoriteItemsContent(folder.items, actions, folder)(this, i)
                    }
                    !favorites -> {
                        // The clear action is passed only when there are days; a null action hides
                        // the button.
                        toolbar("共 ${content.history.size} 条", "清空".takeIf { days.isNotEmpty() }, actions.onClearHistory)
                        if (days.isEmpty()) note("还没有翻译记录")
                        // Each row is keyed by its date, which is unique because grouping yields
                        // one entry per date.
                        items(days.size, key = nonNullKey(HistoryDaysKey({ it.key }, days)), contentType = HistoryDaysContentType(HistoryDaysNullLambda, days)) { i ->
                            HistoryDaysContent(days) { day = it }(this, i)
                        }
                    }
                    else -> {
                        toolbar("共 ${content.folders.size} 个收藏夹", "新建收藏夹") { naming = true }
                        if (content.folders.isEmpty()) note("还没有收藏夹，左滑一条记录即可收藏")
                        items(content.folders.size, key = nonNullKey(FavoriteFoldersKey(FolderIdGetter, content.folders)), contentType = FavoriteFoldersContentType(FavoriteFoldersNullLambda, content.folders)) { i ->
                            FavoriteFoldersContent(content.folders, actions) { folderId = it }(this, i)
                        }
                    }
                }
            }
        }
        // The picker is drawn after the column in the Box, so it covers the list. Every choice
        // runs its action and then closes the picker.
        picking?.let { item ->
            Panel("收藏到", onCancel = { picking = null }) {
                PanelRow("默认收藏") { actions.onAddFavorite(item); picking = null }
                content.folders.forEach { f -> PanelRow(f.name) { actions.onAddToFolder(f.id, item); picking = null } }
                NameField("新建收藏夹并收藏") { actions.onAddToNewFolder(it, item); picking = null }
            }
        }
        if (naming) {
            Panel("新建收藏夹", onCancel = { naming = false }) {
                NameField("创建") { actions.onCreateFolder(it); naming = false }
            }
        }
    }
}

/** LazyColumn keys must not be null; a null key falls back to the index. */
internal fun nonNullKey(key: (Int) -> Any?): (Int) -> Any = { key(it) ?: it }

/**
 * The toolbar is emitted as one lazy item: a muted label, plus an accent button only when `action`
 * is non-null.
 */
private fun LazyListScope.toolbar(label: String, action: String?, onAction: () -> Unit) = item {
    val p = LocalPalette.current
    Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = p.textMuted, fontSize = KaType.sm)
        if (action != null) TextButton(onAction) { Text(action, color = p.accent, fontSize = KaType.sm) }
    }
}

private fun LazyListScope.note(text: String) = item {
    Text(text, Modifier.fillMaxWidth().padding(40.dp), color = LocalPalette.current.textMuted, fontSize = KaType.sm)
}

@Composable
private fun IconCell(icon: KaIcon, label: String, onClick: () -> Unit) {
    Box(Modifier.size(44.dp).pressable(onClick = onClick, shape = KaShape.Pill), Alignment.Center) {
        Icon(icon.imageVector, label, Modifier.size(22.dp), tint = LocalPalette.current.textPrimary)
    }
}

@Composable
private fun Panel(title: String, onCancel: () -> Unit, body: @Composable ColumnScope.() -> Unit) {
    val p = LocalPalette.current
    // The scrim cancels on a tap outside the sheet, without press feedback.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.32f)).pressable(feedback = PressFeedback.None, onClick = onCancel)) {
        // The sheet's empty no-feedback pressable takes taps on the sheet, so they never reach the
        // scrim's cancel.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(p.cardSurface, KaShape.Sheet)
                .pressable(feedback = PressFeedback.None) {}.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.h3)
                TextButton(onCancel) { Text("取消", color = p.textSecondary) }
            }
            body()
            Spacer(Modifier.size(12.dp))
        }
    }
}

@Composable
private fun PanelRow(label: String, onClick: () -> Unit) {
    val p = LocalPalette.current
    Row(Modifier.fillMaxWidth().pressable(onClick = onClick, shape = KaShape.Tile).padding(vertical = 12.dp, horizontal = 4.dp)) {
        Icon(KaIcon.Folder.imageVector, null, Modifier.size(20.dp), tint = p.accent)
        Text(label, Modifier.padding(start = 12.dp), color = p.textPrimary, fontSize = KaType.body)
    }
}

@Composable
private fun NameField(button: String, onDone: (String) -> Unit) {
    val p = LocalPalette.current
    // The typed name lives only while this field is composed, so reopening a panel starts with an
    // empty field.
    var name by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(name, { name = it }, Modifier.weight(1f).testTag("收藏夹名称"), placeholder = { Text("收藏夹名称") }, singleLine = true)
        // Blank input does nothing, and a name is trimmed before it is passed on; for example, "
        // Trip " becomes "Trip". The field itself is not cleared.
        TextButton({ if (name.isNotBlank()) onDone(name.trim()) }) { Text(button, color = p.accent) }
    }
}
