package com.ka1.app.feature.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ka1.app.auth.KaUser
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.scene.core.KaIntimacyPolicy
import com.ka1.app.feature.listen.ListenUiState
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.ui.KaSceneMenuAction
import com.ka1.app.feature.scene.ui.KaSceneShellState
import com.ka1.app.ui.components.KaMenu
import com.ka1.app.ui.components.KaMenuItem
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Home's top bar for the current mode (history, processing mode and profile in Dialogue; back,
 * title and the mode's own controls elsewhere) and, under it, the listen notices and the prompt
 * that asks whether to save a listen session being left.
 */
internal class HomeShellMainContent(
    private val processingState: DialogueProcessingState,
    private val vm: AppViewModel,
    private val go: (String) -> Unit,
    private val listenController: ListenSessionController,
    private val listenState: State<ListenUiState>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val sceneShell: KaSceneShellState,
    private val shellState: MutableState<HomeShellState>,
    private val autoPlaySide: State<AppViewModel.AutoPlaySide>,
    private val nativeLanguage: State<Lang>,
    private val foreignLanguage: State<Lang>,
    private val user: State<KaUser>,
    private val listenExitTarget: MutableState<HomeMode?>,
    private val listenExitNotice: MutableState<String?>,
    private val confirmListenExit: MutableState<Boolean>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
    private val listenPickingSide: MutableState<Int?>,
    private val sceneTitle: State<String>,
    private val sceneIntimacy: State<Int>,
    private val sceneHasSession: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val mode = shellState.value.mode
        val back = RequestModeExitAction(
            shellState, listenController, listenExitTarget, listenExitNotice,
            confirmListenExit, listenActionNoticeState, listenExitSaveGuard,
        )
        Column(Modifier.fillMaxWidth()) {
            Row(
                Modifier.fillMaxWidth().height(HomeTopBarMetrics.HeightDp.dp).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                when (mode) {
                    HomeMode.Dialogue -> {
                        TopBarIcon(KaIcon.History, "历史记录") { go("history") }
                        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { ProcessingControl() }
                        Avatar()
                    }
                    HomeMode.Text -> {
                        TopBarIcon(KaIcon.ChevronLeft, "返回", back)
                        TopBarTitle("文字翻译", Modifier.weight(1f))
                        Avatar()
                    }
                    HomeMode.Listen -> {
                        TopBarIcon(KaIcon.ChevronLeft, "返回", back)
                        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { ListenLanguages() }
                        ListenActions()
                    }
                    HomeMode.Scene -> {
                        TopBarIcon(KaIcon.ChevronLeft, "返回", back)
                        val title = sceneTitle.value.ifBlank { KaSceneText.t("scene.title") }
                        val intimacy = sceneIntimacy.value
                        TopBarTitle(
                            if (intimacy > 0) "$title · ${KaSceneText.t("scene.intimacy.tier.${KaIntimacyPolicy.modelTier(intimacy)}")}" else title,
                            Modifier.weight(1f).pressable(onClick = { sceneShell.setShowsSwitcher(true) }),
                        )
                        SceneMore()
                    }
                }
            }
            if (mode == HomeMode.Listen) ListenNotices()
        }
    }

    @Composable
    private fun TopBarIcon(icon: KaIcon, label: String, onClick: () -> Unit) {
        val p = LocalPalette.current
        Box(
            Modifier.size(HomeTopBarMetrics.HistoryTouchDp.dp).pressable(feedback = PressFeedback.Circular, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) { Icon(icon.imageVector, label, Modifier.size(HomeTopBarMetrics.HistoryIconDp.dp), tint = p.textPrimary) }
    }

    @Composable
    private fun TopBarTitle(text: String, modifier: Modifier) {
        Text(
            text, modifier.padding(horizontal = 8.dp), color = LocalPalette.current.textPrimary, fontSize = KaType.h2,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
        )
    }

    /** The account button: the e-mail's initial when signed in, else the person glyph. */
    @Composable
    private fun Avatar() {
        val p = LocalPalette.current
        val initial = resolveHomeAvatarInitial(user.value.email)
        Box(
            Modifier.size(HomeTopBarMetrics.AvatarTouchDp.dp).pressable(feedback = PressFeedback.Circular, onClick = { go("mine") }),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier.size(HomeTopBarMetrics.AvatarContentDp.dp).background(p.avatarSurface, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (initial != null) {
                    Text(initial, color = p.textPrimary, fontSize = KaType.sm)
                } else {
                    Icon(KaIcon.Person.imageVector, "我的", Modifier.size(20.dp), tint = p.textSecondary)
                }
            }
        }
    }

    /**
     * The processing-mode pill; a tap opens the mode buttons and the auto-play choice in place of
     * the pill, and the close control folds them back.
     */
    @Composable
    private fun ProcessingControl() {
        val p = LocalPalette.current
        var expanded by remember { mutableStateOf(false) }
        val autoPlay = resolveAutoPlayPresentation(
            autoPlaySide.value, nativeLanguage.value.display, foreignLanguage.value.display, processingState.cloud, processingState.offline,
        )
        BoxWithConstraints(contentAlignment = Alignment.Center) {
            val text = resolveHomeTopBarTextPolicy(maxWidth.value.roundToInt(), LocalDensity.current.fontScale, processingState, autoPlay)
            if (!expanded) {
                Text(
                    text.collapsedLabel,
                    Modifier.width(text.collapsedWidthDp.dp).background(p.pillSurface, KaShape.Pill)
                        .pressable(shape = KaShape.Pill, onClick = { expanded = true })
                        .padding(horizontal = HomeTopBarMetrics.CollapsedModeHorizontalPaddingDp.dp, vertical = 6.dp)
                        .testTag("home-processing-pill"),
                    color = p.textPrimary, fontSize = KaType.body, maxLines = 1,
                    textAlign = TextAlign.Center,
                )
            } else {
                val select = ProcessingModeSelector(processingState, vm)
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(HomeTopBarMetrics.ModeSpacingDp.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DialogueProcessingMode.entries.forEach { m ->
                        val enabled = processingState.isEnabled(m)
                        val selected = processingState.isSelected(m)
                        Text(
                            text.processingLabels[m] ?: m.label,
                            Modifier.background(if (selected) p.selectedFill else p.pillSurface, KaShape.Pill)
                                .pressable(enabled = enabled, shape = KaShape.Pill, onClick = { select(m) })
                                .padding(horizontal = 10.dp, vertical = 6.dp).testTag(m.testTag),
                            color = when {
                                selected -> p.selectedOn
                                enabled -> p.textPrimary
                                else -> p.textMuted
                            },
                            fontSize = KaType.sm,
                        )
                    }
                    val setSide = SetAutoPlaySideAction(vm)
                    Text(
                        text.autoPlayLabel,
                        Modifier.background(if (autoPlay.active) p.selectedFill else p.pillSurface, KaShape.Pill)
                            .pressable(enabled = autoPlay.available, shape = KaShape.Pill, onClick = {
                                val sides = AppViewModel.AutoPlaySide.entries
                                setSide(sides[(autoPlaySide.value.ordinal + 1) % sides.size])
                            })
                            .padding(horizontal = 10.dp, vertical = 6.dp).testTag("home-auto-play"),
                        color = if (autoPlay.active) p.selectedOn else if (autoPlay.available) p.textPrimary else p.textMuted,
                        fontSize = KaType.sm,
                    )
                    Box(
                        Modifier.size(HomeTopBarMetrics.CollapseTouchDp.dp)
                            .pressable(feedback = PressFeedback.Circular, onClick = { expanded = false }),
                        contentAlignment = Alignment.Center,
                    ) { Icon(KaIcon.Close.imageVector, "收起", Modifier.size(18.dp), tint = p.textSecondary) }
                }
            }
        }
    }

    /**
     * The listened and the translated language. A tap picks a side's language; while a session
     * records, the pair is locked.
     */
    @Composable
    private fun ListenLanguages() {
        val p = LocalPalette.current
        val locked = listenState.value.active
        Row(verticalAlignment = Alignment.CenterVertically) {
            listOf(foreignLanguage.value, nativeLanguage.value).forEachIndexed { side, lang ->
                if (side == 1) Text(" → ", color = p.textMuted, fontSize = KaType.body)
                Box {
                    Text(
                        lang.display,
                        Modifier.background(p.pillSurface, KaShape.Pill).pressable(shape = KaShape.Pill, onClick = {
                            if (locked) {
                                listenActionNoticeState.value = listenActionNoticeState.value.copy(notice = "聆听中不能切换语言，请先暂停")
                            } else {
                                listenPickingSide.value = side
                            }
                        }).padding(horizontal = 12.dp, vertical = 6.dp),
                        color = p.textPrimary, fontSize = KaType.body,
                    )
                    DropdownMenu(listenPickingSide.value == side, { listenPickingSide.value = null }) {
                        Lang.available(processingState.cloud).forEach { l ->
                            DropdownMenuItem({ Text(l.display) }, {
                                listenPickingSide.value = null
                                if (side == 0) vm.setForeignLanguage(l) else vm.setNativeLanguage(l)
                            })
                        }
                    }
                }
            }
        }
    }

    /** Save to history, share as text, and the font size step. */
    @Composable
    private fun ListenActions() {
        val save = SaveListenFromTopBarAction(scope, listenState, listenActionNoticeState, listenController)
        val share = ShareListenFromTopBarAction(scope, listenState, listenActionNoticeState, listenController, context)
        val font = CycleListenFontFromTopBarAction(listenController, vm)
        TopBarIcon(KaIcon.Favorite, "保存", save)
        TopBarIcon(KaIcon.Share, "分享", share)
        Box(
            Modifier.size(HomeTopBarMetrics.MoreSurfaceWidthDp.dp).pressable(feedback = PressFeedback.Circular, onClick = font),
            contentAlignment = Alignment.Center,
        ) { Text("Aa", color = LocalPalette.current.textPrimary, fontSize = KaType.h3) }
    }

    @Composable
    private fun SceneMore() {
        var open by remember { mutableStateOf(false) }
        Box {
            TopBarIcon(KaIcon.More, "更多") { open = true }
            val items = listOf(
                "scene.menu.my_profile" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.MyProfile) },
                "scene.menu.profile" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.Profile) },
                "scene.menu.memo" to { sceneShell.onOpenMemo?.invoke() },
                "scene.menu.glossary" to { sceneShell.onOpenGlossary?.invoke() },
                "scene.menu.context" to { sceneShell.onOpenContext?.invoke() },
                "scene.menu.backup" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.Backup) },
            ).map { (key, action) -> KaMenuItem(KaSceneText.t(key), { action() }, testTag = key) }
            val clear = KaMenuItem(KaSceneText.t("scene.menu.clear"), { sceneShell.onMenu?.invoke(KaSceneMenuAction.ClearSession) }, danger = true, testTag = "scene.menu.clear")
            KaMenu(open, { open = false }, if (sceneHasSession.value) items + clear else items)
        }
    }

    /**
     * The listen notice line and, while a listen session with text is being left, the prompt: save
     * then leave, leave without saving, or stay.
     */
    @Composable
    private fun ListenNotices() {
        val p = LocalPalette.current
        listenActionNoticeState.value.notice?.let {
            Text(it, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp), color = p.textSecondary, fontSize = KaType.sm)
        }
        if (!confirmListenExit.value) return
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).background(p.cardSurface, KaShape.Card).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("保存本次聆听？", color = p.textPrimary, fontSize = KaType.h3)
            Text(listenExitNotice.value ?: "离开前可以把本次聆听内容保存到历史记录。", color = p.textSecondary, fontSize = KaType.sm)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PromptButton("保存并离开", primary = true) {
                    if (listenExitSaveGuard.value.pending) return@PromptButton
                    val pending = ListenExitSaveGuard(listenExitSaveGuard.value.generation + 1, pending = true)
                    listenExitSaveGuard.value = pending
                    val operation = listenActionNoticeState.value
                    scope.launch {
                        listenExitSave(
                            listenController, pending, operation, listenExitSaveGuard, listenActionNoticeState,
                            confirmListenExit, listenExitTarget, listenExitNotice, shellState,
                        )
                    }
                }
                PromptButton("不保存") {
                    leaveListenMode(
                        listenController, listenExitSaveGuard, listenActionNoticeState,
                        confirmListenExit, listenExitTarget, listenExitNotice, shellState,
                    )
                }
                PromptButton("取消") {
                    confirmListenExit.value = false
                    listenExitTarget.value = null
                    listenExitNotice.value = null
                    // A save still running for this prompt no longer leaves the mode.
                    listenExitSaveGuard.value = ListenExitSaveGuard(listenExitSaveGuard.value.generation + 1)
                }
            }
        }
    }

    @Composable
    private fun PromptButton(label: String, primary: Boolean = false, onClick: () -> Unit) {
        val p = LocalPalette.current
        Text(
            label,
            Modifier.background(if (primary) p.primaryButtonFill else p.pillSurface, KaShape.Pill)
                .pressable(shape = KaShape.Pill, onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (primary) p.accentOn else p.textPrimary,
            fontSize = KaType.sm,
        )
    }
}
