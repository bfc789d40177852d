/*
 * Draws the content area for each home mode as stacked HomeModeLayers keyed by the mode in the
 * shared shell state. The dialogue transcript and the listen entries both go through
 * FollowingList. FollowingList turns the lazy list's scroll state into a FollowLatestState through
 * two snapshotFlow collectors, and shows a "new below" pill when items arrive while the reader is
 * scrolled back. The scene pane gets an exit action built from the same shared listen-exit states
 * that the bottom bar's mode selection uses.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenExporter
import com.ka1.app.feature.listen.ListenHomeItemContent
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.scene.ui.KaSceneShellState
import com.ka1.app.feature.scene.ui.SceneScreen
import com.ka1.app.feature.text.TextHomeContent
import com.ka1.app.feature.text.TextModeState
import com.ka1.app.ui.components.FollowLatestState
import com.ka1.app.ui.components.KeepTailVisibleCollector
import com.ka1.app.ui.components.RememberFollowLatestCollector
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.flow.filterNotNull

/** The modes' panes: the dialogue transcript, the text pane, the listen entries and the scene. */
internal class HomeShellPaneContent(
    private val vm: AppViewModel,
    private val layout: HomeLayoutMetrics,
    private val textState: TextModeState,
    private val requestMic: (() -> Unit) -> Unit,
    private val listenController: ListenSessionController,
    private val clipboard: ClipboardManager,
    private val listenSpeakingId: State<String?>,
    private val listenTargetLanguage: State<Lang>,
    private val sceneShell: KaSceneShellState,
    private val go: (String) -> Unit,
    private val shellState: MutableState<HomeShellState>,
    private val listenExitTarget: MutableState<HomeMode?>,
    private val listenExitNotice: MutableState<String?>,
    private val confirmListenExit: MutableState<Boolean>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
) {
    /** The four panes as stacked mode layers: the selected one slides and fades in over the one being left. */
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize()) {
            // Each mode's pane is composed as its own layer. This file's private ModeLayerTravelDp
            // is separate from the bottom bar's, so panes travel 48 dp while the bottom controls
            // travel 24 dp.
            HomeMode.entries.forEach { layer ->
                HomeModeLayer(layer, shellState.value.mode, ModeLayerTravelDp) {
                    when (layer) {
                        HomeMode.Dialogue -> DialoguePane()
                        // The text pane gets the layout's compact vertical spacing flag.
                        HomeMode.Text -> TextHomeContent(vm, textState, clipboard, layout.compactVerticalSpacing)
                        HomeMode.Listen -> ListenPane()
                        // SceneScreen takes this slot (leaving through requestModeExit, signing in through go).
                        HomeMode.Scene -> SceneScreen(sceneShell, vm.nativeLanguage.value, vm.foreignLanguage.value, { go("login") }, { go("mine") }, RequestModeExitAction(shellState, listenController, listenExitTarget, listenExitNotice, confirmListenExit, listenActionNoticeState, listenExitSaveGuard))
                    }
                }
            }
        }
    }

    @Composable
    private fun DialoguePane() {
        val turns by vm.turns.collectAsState()
        val preview by vm.preview.collectAsState()
        val listening by vm.listening.collectAsState()
        val native by vm.nativeLanguage.collectAsState()
        val status by vm.localStatus.collectAsState()
        // Row keys come from one remembered LiveRowKeys. It is updated with the turns and with
        // whether a preview exists, and it yields the key for the live row.
        val liveKeys = remember { LiveRowKeys() }
        val liveKey = liveKeys.update(turns, preview != null)
        // The items are the committed turns followed by the preview, if any. The preview is
        // flagged live and keyed "live" when no live key was given.
        val items = turns.map { TranscriptRowModel(liveKeys.keyFor(it), it, false) } +
            listOfNotNull(preview?.let { TranscriptRowModel(liveKey ?: "live", it, true) })
        // "Clear conversation" is offered only when turns exist and nothing is being captured.
        val rows = if (turns.isNotEmpty() && !listening) listOf(DialogueQuickActionRow("清空对话") { vm.clearTurns() }) else emptyList()
        val listState = rememberLazyListState()
        val content = TranscriptListContent(
            items, status.orEmpty(), preview, rows, animated = true, nativeLanguage = native,
            onPlay = { vm.playTranslation(it.translation, vm.otherDialogueLanguage(it.speaker), "turn-${it.id}") },
        )
        // The last item's key drives the "new below" flag; an empty list passes null, which that
        // flag ignores.
        FollowingList(listState, items.lastOrNull()?.key) { content(this) }
    }

    @Composable
    private fun ListenPane() {
        val p = LocalPalette.current
        val listenState = listenController.state.collectAsState()
        val entries = listenState.value.entries
        // With no entries, a hint replaces the list. The list state is remembered only once
        // entries exist, so it is created again after the entries empty out.
        if (entries.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("点击下方按钮开始聆听，实时转写并翻译", color = p.textSecondary, fontSize = KaType.body, textAlign = TextAlign.Center)
            }
            return
        }
        val listState = rememberLazyListState()
        // The newest entry's id and the id being spoken are passed to the item content. Copy puts
        // one entry's plain text on the clipboard and shows a toast.
        val content = ListenHomeItemContent(
            entries, entries.last().id, listenSpeakingId.value, listenController,
            onCopy = {
                clipboard.setText(AnnotatedString(ListenExporter.toPlainText(listOf(it))))
                vm.showToast("已复制")
            },
            onToggleSpeak = {
                if (listenSpeakingId.value == it.id) vm.stopSpeaking()
                else vm.playTranslation(it.translated, listenTargetLanguage.value, it.id)
            },
            state = listenState,
        )
        // Items are keyed by entry id, and the newest id drives the "new below" flag.
        FollowingList(listState, entries.last().id) {
            items(entries.size, key = { entries[it].id }) { index -> with(content) { Content(index) } }
        }
    }

    /**
     * A list that follows its newest item while the reader is at its end: reaching the end starts
     * following, scrolling back stops it, and the growing last item's tail stays in view. A new
     * item ([lastKey]) arriving while not following raises the "new below" flag, whose tap follows
     * again.
     */
    @Composable
    private fun FollowingList(listState: LazyListState, lastKey: Any?, content: LazyListScope.() -> Unit) {
        // The following state is remembered per list and shared by both collectors and the pill.
        val follow = remember { FollowLatestState() }
        LaunchedEffect(listState) {
            // Each emission pairs "at the end" (cannot scroll forward) with "scrolled back while
            // more is below". The collector starts or stops following from these.
            snapshotFlow { !listState.canScrollForward to (listState.lastScrolledBackward && listState.canScrollForward) }
                .collect(RememberFollowLatestCollector(follow))
        }
        LaunchedEffect(listState) {
            // Null while not following, so following again re-sends the current layout.
            snapshotFlow { listState.layoutInfo.takeIf { follow.following } }.filterNotNull()
                .collect(KeepTailVisibleCollector(follow, listState))
        }
        // Keyed by the last key, this runs when a new last item arrives and raises the flag only
        // if the reader is not following.
        LaunchedEffect(lastKey) { if (lastKey != null && !follow.following) follow.hasNewBelow = true }
        Box(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize(), state = listState, content = content)
            // Tapping the pill turns following on and clears the flag. The layout flow above then
            // starts emitting again and brings the tail back into view.
            if (follow.hasNewBelow) {
                val p = LocalPalette.current
                Text(
                    "↓ 有新内容",
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 12.dp)
                        .background(p.cardSurface, KaShape.Pill)
                        .pressable(shape = KaShape.Pill, onClick = { follow.following = true; follow.hasNewBelow = false })
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    color = p.accent, fontSize = KaType.sm,
                )
            }
        }
    }
}

/** How far a pane slides as it fades in or out. */
private const val ModeLayerTravelDp = 48f
