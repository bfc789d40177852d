package com.ka1.app.feature.scene.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneGlobalProfile
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneTurn
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneBalanceHintPolicy
import com.ka1.app.feature.scene.core.KaSceneErrorAction
import com.ka1.app.feature.scene.core.KaSceneProfilePolicy
import com.ka1.app.feature.scene.core.KaSceneStorageAction
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.feature.scene.titleKey
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import kotlinx.coroutines.flow.onEach

/**
 * Home's scene mode: the open scene's turns, newest at the bottom, the composer, and the
 * sub-pages the top bar's menu opens through [shell]. Entering with an account opens the last
 * scene or creates the first one.
 */
@Composable
fun SceneScreen(
    shell: KaSceneShellState,
    nativeLanguage: Lang,
    foreignLanguage: Lang,
    onLogin: () -> Unit,
    onTopUp: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val p = LocalPalette.current
    val clipboard = LocalClipboardManager.current
    val store = remember { KaSceneStore.of(context) }
    val host = remember { SceneSubPageHost() }
    val openSession = remember { mutableStateOf<String?>(null) }
    val stage = remember { mutableStateOf<Stage>(Stage.Loading) }
    val langs by rememberUpdatedState(nativeLanguage to foreignLanguage)
    val toast: (String) -> Unit = remember { { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }
    val actions = remember { SceneScreenActions(store, host, stage, openSession, shell, { langs }, toast) }
    val user by AuthService.user.collectAsState()
    val loggedIn = user != null && AuthService.isLoggedIn
    LaunchedEffect(loggedIn) { actions.enter(loggedIn) }
    DisposableEffect(host) {
        host.actions = actions
        SceneSubPageDisposer(host)
    }
    DisposableEffect(Unit) {
        shell.onMenu = { action ->
            when (action) {
                KaSceneMenuAction.MyProfile -> host.present(SceneSubPage.MyProfile(KaSceneGlobalProfile.load()))
                KaSceneMenuAction.Profile -> actions.presentSceneProfile()
                KaSceneMenuAction.Backup -> host.present(SceneSubPage.Backup)
                KaSceneMenuAction.ClearSession -> host.viewModel?.clearSession()
            }
        }
        shell.onOpenContext = { host.present(SceneSubPage.Context) }
        shell.onOpenGlossary = { host.present(SceneSubPage.Glossary) }
        shell.onOpenMemo = { host.present(SceneSubPage.Memo) }
        store.onContentCleared = { host.viewModel?.reload() }
        SceneModeDisposer(host, shell, store, openSession)
    }
    LaunchedEffect(store) { store.index.collect { host.switcherEntries = it.entries } }
    val showsSwitcher by shell.showsSwitcher.collectAsState()
    LaunchedEffect(showsSwitcher) {
        if (showsSwitcher) host.present(SceneSubPage.Switcher)
    }
    LaunchedEffect(host.page) { if (host.page != SceneSubPage.Switcher) shell.setShowsSwitcher(false) }
    val vm = host.viewModel
    if (vm != null) {
        LaunchedEffect(vm) { vm.session.collect(SceneSessionCollector(shell)) }
        LaunchedEffect(vm) { vm.toasts.collect { toast(it) } }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (val s = stage.value) {
                    Stage.Loading -> Unit
                    Stage.Empty -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                        item(content = createSceneItem { if (loggedIn) actions.createScene() else onLogin() })
                    }
                    is Stage.Failed -> SceneErrorBlock(
                        KaSceneText.t(s.error.titleKey),
                        KaSceneText.t(s.error.messageKey, *s.error.messageArguments.toTypedArray()),
                        s.error.supportCode,
                        listOfNotNull(s.error.primaryAction, s.error.secondaryAction).mapNotNull { a ->
                            a.titleKey?.let { key -> KaSceneText.t(key) to { storageAction(a, actions, host) } }
                        },
                    )
                    is Stage.Ready -> if (vm != null) {
                        val turns = vm.turns.collectAsState()
                        val selected = remember(vm) { mutableStateOf<String?>(null) }
                        val listState = rememberLazyListState()
                        LaunchedEffect(vm) {
                            vm.scrollTo.onEach { selected.value = it }.collect(ScrollToTurnCollector(listState, turns, true))
                        }
                        val content = SceneScreenListContent(
                            loggedIn, actions::presentSceneProfile, turns, vm, true, onLogin, onTopUp, onClose,
                            sceneItemWithViewModel(vm), s.sessionID, clipboard, selected,
                        )
                        LazyColumn(
                            Modifier.fillMaxSize(),
                            state = listState,
                            reverseLayout = true,
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) { content(this) }
                    }
                }
            }
            if (vm != null && stage.value is Stage.Ready) {
                SceneGenderPrompt(vm, actions::presentSceneProfile)
                val blocked by vm.blocked.collectAsState()
                blocked?.let { SceneErrorRow(it, ExternalActionHandler(vm, onLogin, onTopUp, onClose)) }
                SceneComposerBar(vm)
            }
        }
        if (host.isPresenting) {
            Box(Modifier.fillMaxSize().background(p.pageContentBg)) {
                SceneSubPageContent(host, store, toast)
            }
        }
        if (vm != null) {
            val prompt by vm.addressPrompt.collectAsState()
            prompt?.let { d ->
                AlertDialog(
                    onDismissRequest = { vm.answerAddress(false) },
                    text = { Text(KaSceneText.t(d.promptKey)) },
                    confirmButton = { TextButton({ vm.answerAddress(true) }) { Text(KaSceneText.t("scene.address.confirm")) } },
                    dismissButton = { TextButton({ vm.answerAddress(false) }) { Text(KaSceneText.t("scene.address.decline")) } },
                )
            }
        }
    }
}

private fun storageAction(a: KaSceneStorageAction, actions: SceneScreenActions, host: SceneSubPageHost) {
    when (a) {
        KaSceneStorageAction.DeleteSession -> actions.failedID?.let(actions::deleteScene)
        KaSceneStorageAction.Retry -> actions.enter(AuthService.isLoggedIn)
        else -> host.present(SceneSubPage.Switcher)
    }
}

/** Login, top-up and leaving are done outside the scene; the pre-send refusal is cleared either way. */
internal fun handleExternal(
    model: KaSceneViewModel,
    onLogin: () -> Unit,
    onTopUp: () -> Unit,
    onClose: () -> Unit,
    action: KaSceneErrorAction,
) {
    when (action) {
        KaSceneErrorAction.Login -> onLogin()
        KaSceneErrorAction.TopUp -> onTopUp()
        KaSceneErrorAction.LeaveSession -> onClose()
        else -> Unit
    }
    model.dismissError(null)
}

/** Turns shown in the conversation; context lines live on their own page. */
internal fun sceneScreenTurns(turns: State<List<KaSceneTurn>>): List<KaSceneTurn> =
    turns.value.filterNot { it.contextOnly }

/** List index of the shown turn [idx]: reversed lists run newest first, others start after the summary. */
internal fun sceneListIndex(reversed: Boolean, turns: State<List<KaSceneTurn>>, idx: Int): Int =
    if (reversed) sceneScreenTurns(turns).size - 1 - idx else idx + 1

/** The conversation: a summary card at the top, then the turns (or the empty state). */
internal fun sceneScreenItems(
    enabled: Boolean,
    onOpen: () -> Unit,
    turns: State<List<KaSceneTurn>>,
    model: KaSceneViewModel,
    reversed: Boolean,
    onLogin: () -> Unit,
    onTopUp: () -> Unit,
    onClose: () -> Unit,
    itemContent: @Composable LazyItemScope.() -> Unit,
    sessionId: String,
    clipboard: ClipboardManager,
    selectedId: State<String?>,
    scope: LazyListScope,
) {
    val list = sceneScreenTurns(turns)
    val external = ExternalActionHandler(model, onLogin, onTopUp, onClose)
    val summary: @Composable LazyItemScope.() -> Unit = { SceneSummaryCard(model, onOpen) }
    if (!reversed) scope.item(key = "summary", content = summary)
    if (list.isEmpty()) scope.item(key = "empty", content = itemContent)
    scope.items(if (reversed) list.asReversed() else list, key = { it.id }) { turn ->
        SceneTurnCard(turn, model, enabled, selectedId.value == turn.id, clipboard, sessionId, external)
    }
    if (reversed) scope.item(key = "summary", content = summary)
}

@Composable
private fun SceneSummaryCard(vm: KaSceneViewModel, onOpen: () -> Unit) {
    val p = LocalPalette.current
    val s by vm.session.collectAsState()
    val balance by vm.balance.collectAsState()
    val beta by KaSceneFeature.betaBadgeVisible.collectAsState()
    SceneCardBlock("") {
        Column(Modifier.fillMaxWidth().pressable(onClick = onOpen), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(KaSceneText.t("scene.summary.title") + " · " + s.titleText, color = p.textPrimary, fontSize = KaType.h3)
                if (beta) {
                    Text(
                        KaSceneText.t("scene.beta"),
                        Modifier.background(p.pillSurface, KaShape.Pill).padding(horizontal = 8.dp, vertical = 2.dp),
                        color = p.accent, fontSize = KaType.xs,
                    )
                }
            }
            val emotion = s.emotion?.let { KaSceneText.t(it.emotion.titleKey) } ?: KaSceneText.t("scene.emotion.off")
            Text(
                listOf(
                    KaSceneText.t("scene.summary.address") + " " + KaSceneText.t(s.address.titleKey),
                    KaSceneText.t("scene.summary.intimacy") + " " + KaSceneText.t(s.resolvedIntimacy.tier.titleKey),
                    KaSceneText.t("scene.summary.emotion") + " " + emotion,
                    KaSceneText.t("scene.summary.memo") + " " + KaSceneText.t("scene.summary.memo_count", s.memos.size.toString()),
                ).joinToString(" · "),
                color = p.textSecondary, fontSize = KaType.sm,
            )
            balance?.let { b ->
                Text(
                    KaSceneText.t("scene.balance.points", KaSceneText.number(b)) + " · " +
                        KaSceneText.t("scene.balance.round_trips", KaSceneBalanceHintPolicy.estimatedRoundTrips(b).toString()),
                    color = p.textSecondary, fontSize = KaType.sm,
                )
                if (KaSceneBalanceHintPolicy.isLow(b)) Text(KaSceneText.t("scene.balance.low"), color = p.warning, fontSize = KaType.sm)
            }
            if (s.spentPoints > 0) {
                Text(KaSceneText.t("scene.balance.session_spent", s.spentPoints.toString()), color = p.textMuted, fontSize = KaType.xs)
            }
        }
    }
}

/** Asks for the peer's gender (Russian word forms follow it) until it is set or the prompt is dismissed. */
@Composable
private fun SceneGenderPrompt(vm: KaSceneViewModel, onFill: () -> Unit) {
    val s by vm.session.collectAsState()
    if (!KaSceneProfilePolicy.needsGenderPrompt(s.peerProfile, s.genderPromptDismissed)) return
    SceneErrorBlock(
        KaSceneText.t("scene.profile.prompt.title"),
        KaSceneText.t("scene.profile.prompt.message"),
        null,
        listOf(
            KaSceneText.t("scene.profile.prompt.action") to onFill,
            KaSceneText.t("scene.profile.prompt.dismiss") to { vm.updateSession(vm.session.value.copy(genderPromptDismissed = true)) },
        ),
    )
}

/** The first-use state of an open scene: the intro once, then the a1 hint. */
@Composable
internal fun EmptyA1(vm: KaSceneViewModel) {
    val p = LocalPalette.current
    val introShown = remember(vm) { mutableStateOf(KaSceneFeature.sceneIntroShown) }
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (!introShown.value) {
            Text(KaSceneText.t("scene.intro.title"), color = p.textPrimary, fontSize = KaType.h2)
            listOf("scene.intro.step1", "scene.intro.step2", "scene.intro.step3", "scene.intro.note").forEach {
                Text(KaSceneText.t(it), color = p.textSecondary, fontSize = KaType.sm)
            }
            SceneButton(KaSceneText.t("scene.intro.action")) {
                KaSceneFeature.sceneIntroShown = true
                introShown.value = true
            }
        } else {
            Text(KaSceneText.t("scene.empty.a1.title"), color = p.textPrimary, fontSize = KaType.h2)
            Text(KaSceneText.t("scene.empty.a1.message"), color = p.textSecondary, fontSize = KaType.sm)
        }
    }
}

/** No scene open: sign in first, which then creates the first scene. */
@Composable
internal fun EmptyA2(onCreateScene: () -> Unit) {
    SceneErrorBlock(
        KaSceneText.t("scene.empty.a2.title"),
        KaSceneText.t("scene.empty.a2.message"),
        null,
        listOf(KaSceneText.t("scene.empty.a2.action") to onCreateScene),
    )
}

@Composable
internal fun SceneErrorBlock(title: String, message: String, supportCode: String?, buttons: List<Pair<String, () -> Unit>>) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = p.textPrimary, fontSize = KaType.h3)
        Text(message, color = p.textSecondary, fontSize = KaType.sm)
        supportCode?.let { Text(KaSceneText.t("scene.error.support_code", it), color = p.textMuted, fontSize = KaType.xs) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            buttons.forEach { (label, onClick) -> SceneButton(label, onClick = onClick) }
        }
    }
}
