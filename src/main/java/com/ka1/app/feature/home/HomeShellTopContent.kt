/*
 * Draws Home's top area: a bar whose left, centre and right controls are chosen by the current
 * mode and, in Listen mode only, a notice line and the leave-and-save prompt below it. The class
 * holds no state of its own beyond remembered UI flags. It reads and writes the shared states
 * passed to its constructor, so taps change values that other code observes, such as the language
 * picker side, the listen notice and the exit prompt flags. Leaving Listen through the prompt
 * relies on a generation counter in the save guard: each save or cancel bumps it, so only the
 * latest prompt's save may finish the exit.
 */
package com.ka1.app.feature.home

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import com.ka1.app.ui.components.LangPickerMenu
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaMotion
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
internal class HomeShellTopContent(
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
    private val sceneTopBar: State<HomeSceneTopBarState>,
) {
    /**
     * As an operator, an instance is called like a composable function; reading
     * shellState.value.mode here subscribes this content to mode changes.
     */
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxWidth()) {
            TopBar(shellState.value.mode)
            // The notices and exit prompt render only in Listen mode, so a set confirm flag shows
            // nothing while another mode is current.
            if (shellState.value.mode == HomeMode.Listen) ListenNotices()
        }
    }

    @Composable
    private fun TopBar(mode: HomeMode) {
        // Remembered at this level, the flag outlives recompositions and mode switches; it is read
        // only together with the Dialogue check below.
        val processingExpanded = remember { mutableStateOf(false) }
        // The processing choice folds while the dialogue captures.
        val capture = DialogueCaptureActivity(vm.listening.collectAsState().value, vm.offlinePttSide.collectAsState().value)
        // The effect is keyed on the collapse flag, so it reruns only when capture starts or
        // stops, and it folds the row when capture begins. The pill's own tap handler keeps it
        // from reopening during capture.
        LaunchedEffect(capture.requiresPickerCollapse) { if (capture.requiresPickerCollapse) processingExpanded.value = false }
        // Outside Dialogue a leftover true flag is ignored, so the side slots stay visible in the
        // other modes.
        val expanded = mode == HomeMode.Dialogue && processingExpanded.value
        val slots = homeTopBarSlots(mode)
        // The open processing choice takes the whole bar.
        val presentation = HomeTopBarPresentation(showLeading = !expanded, showTrailing = !expanded)
        // Rebuilt on every recomposition from the listen state. The foreign language is passed
        // first and becomes the source, and the native language becomes the target.
        val listen = listenState.value.let { HomeListenTopBarState(foreignLanguage.value, nativeLanguage.value, it.active, it.entries.isNotEmpty(), it.fontScale) }
        // Compactness is judged from the whole screen width and the system font scale, not from
        // the slot's own width. The processing pill, by contrast, measures the space it is given.
        val listenText = resolveListenTopBarTextPolicy(LocalConfiguration.current.screenWidthDp, LocalDensity.current.fontScale, listen)
        // Converts the slide distance to pixels for the enter and exit offsets. For example, 10 dp
        // at density 3 gives 30 px.
        val fadePx = with(LocalDensity.current) { HomeTopBarMetrics.SideVisualFadeDistanceDp.dp.roundToPx() }
        // The centre box is the first child, so the leading and trailing slots, added later, draw
        // over it where they overlap.
        Box(Modifier.fillMaxWidth().height(HomeTopBarMetrics.HeightDp.dp).padding(horizontal = 6.dp)) {
            // Equal insets on both sides keep the centre control centred whatever the sides hold.
            Box(
                Modifier.align(Alignment.Center).fillMaxWidth().padding(
                    horizontal = if (expanded) HomeTopBarMetrics.ExpandedHorizontalPaddingDp.dp else SecondaryTopBarMetrics.CenterSymmetricInsetDp.dp,
                ),
                contentAlignment = Alignment.Center,
            ) { Slot(slots.center, listen, listenText, processingExpanded, capture.requiresPickerCollapse) }
            // The leading slot slides in from and out to the left by fadePx while fading; the
            // trailing slot mirrors this to the right.
            AnimatedVisibility(
                presentation.showLeading, Modifier.align(Alignment.CenterStart),
                fadeIn(KaMotion.reveal()) + slideInHorizontally(KaMotion.reveal()) { -fadePx },
                fadeOut(KaMotion.reveal()) + slideOutHorizontally(KaMotion.reveal()) { -fadePx },
            ) {
                // The leading slot gets a fixed width, while the trailing slot sizes to its
                // content.
                Box(Modifier.width(SecondaryTopBarMetrics.LeadingWidthDp.dp), contentAlignment = Alignment.Center) {
                    Slot(slots.leading, listen, listenText, processingExpanded, capture.requiresPickerCollapse)
                }
            }
            AnimatedVisibility(
                presentation.showTrailing, Modifier.align(Alignment.CenterEnd),
                fadeIn(KaMotion.reveal()) + slideInHorizontally(KaMotion.reveal()) { fadePx },
                fadeOut(KaMotion.reveal()) + slideOutHorizontally(KaMotion.reveal()) { fadePx },
            ) { Slot(slots.trailing, listen, listenText, processingExpanded, capture.requiresPickerCollapse) }
        }
    }

    /** Which control stands left, centre and right in each mode's bar. */
    private fun homeTopBarSlots(mode: HomeMode): HomeTopBarSlots = when (mode) {
        // This expression covers every HomeMode, so adding a mode requires a new row here.
        HomeMode.Dialogue -> HomeTopBarSlots(HomeTopBarSlot.History, HomeTopBarSlot.DialogueProcessing, HomeTopBarSlot.Profile)
        HomeMode.Text -> HomeTopBarSlots(HomeTopBarSlot.Back, HomeTopBarSlot.TextTitle, HomeTopBarSlot.Profile)
        HomeMode.Listen -> HomeTopBarSlots(HomeTopBarSlot.Back, HomeTopBarSlot.ListenLanguages, HomeTopBarSlot.ListenMore)
        HomeMode.Scene -> HomeTopBarSlots(HomeTopBarSlot.Back, HomeTopBarSlot.SceneTitle, HomeTopBarSlot.SceneMore)
    }

    @Composable
    private fun Slot(
        slot: HomeTopBarSlot,
        listen: HomeListenTopBarState,
        text: ListenTopBarTextPolicy,
        processingExpanded: MutableState<Boolean>,
        capturing: Boolean,
    ) {
        when (slot) {
            HomeTopBarSlot.History -> TopBarIcon(KaIcon.History, "历史记录") { go("history") }
            // The back action is built fresh on each composition from the shared exit states and
            // passed as the click callback, so it runs as a function when tapped.
            HomeTopBarSlot.Back -> TopBarIcon(
                KaIcon.ChevronLeft, text.backLabel,
                RequestModeExitAction(
                    shellState, listenController, listenExitTarget, listenExitNotice,
                    confirmListenExit, listenActionNoticeState, listenExitSaveGuard,
                ),
            )
            // The capture flag is passed so that a tap on the pill cannot open the row while the
            // dialogue captures.
            HomeTopBarSlot.DialogueProcessing -> ProcessingControl(processingExpanded, capturing)
            HomeTopBarSlot.TextTitle -> TopBarTitle("文字翻译", Modifier)
            // The lock is recomputed from the listen state each time, so it lifts as soon as
            // recording stops.
            HomeTopBarSlot.ListenLanguages -> ListenLanguages(text, resolveListenLanguageInteraction(listen))
            HomeTopBarSlot.Profile -> Avatar()
            HomeTopBarSlot.ListenMore -> ListenMore(listen)
            HomeTopBarSlot.SceneTitle -> SceneTitle()
            HomeTopBarSlot.SceneMore -> SceneMore()
        }
    }

    @Composable
    private fun TopBarIcon(icon: KaIcon, label: String, onClick: () -> Unit) {
        val p = LocalPalette.current
        // The history touch and icon sizes serve every icon button here, including back and the
        // scene's more button.
        Box(
            Modifier.size(HomeTopBarMetrics.HistoryTouchDp.dp).pressable(feedback = PressFeedback.Circular, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) { Icon(icon.imageVector, label, Modifier.size(HomeTopBarMetrics.HistoryIconDp.dp), tint = p.textPrimary) }
    }

    @Composable
    private fun TopBarTitle(text: String, modifier: Modifier) {
        // The caller's modifier is applied before the padding, so a click handler passed in (as by
        // SceneTitle) also covers the padded area.
        Text(
            text, modifier.padding(horizontal = 8.dp), color = LocalPalette.current.textPrimary, fontSize = KaType.h2,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
        )
    }

    /** The account button: the e-mail's initial when signed in, else the person glyph. */
    @Composable
    private fun Avatar() {
        val p = LocalPalette.current
        // A null initial, for example with no e-mail, falls back to the person icon below.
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
     * the pill, and the close control folds them back. While the dialogue captures it stays folded.
     */
    @Composable
    private fun ProcessingControl(expanded: MutableState<Boolean>, capturing: Boolean) {
        val p = LocalPalette.current
        val autoPlay = resolveAutoPlayPresentation(
            autoPlaySide.value, nativeLanguage.value.display, foreignLanguage.value.display, processingState.cloud, processingState.offline,
        )
        BoxWithConstraints(contentAlignment = Alignment.Center) {
            // The policy receives the measured maximum width rounded to whole dp, so pill width
            // and labels follow the space the centre box actually offers.
            val text = resolveHomeTopBarTextPolicy(maxWidth.value.roundToInt(), LocalDensity.current.fontScale, processingState, autoPlay)
            if (!expanded.value) {
                // A tap writes !capturing, so during capture it stores false and the pill stays
                // folded.
                Box(
                    Modifier.width(text.collapsedWidthDp.dp).height(HomeTopBarMetrics.CenterControlHeightDp.dp)
                        .background(p.pillSurface, KaShape.Pill)
                        .pressable(shape = KaShape.Pill, onClick = { expanded.value = !capturing })
                        .padding(horizontal = HomeTopBarMetrics.CollapsedModeHorizontalPaddingDp.dp)
                        .testTag("home-processing-pill"),
                    contentAlignment = Alignment.Center,
                ) {
                    // The pill's width is measured for this size (collapsedModeWidthDp).
                    Text(text.collapsedLabel, color = p.textPrimary, fontSize = HomeTopBarMetrics.CollapsedModeLabelSp.sp, maxLines = 1)
                }
            } else {
                val select = ProcessingModeSelector(processingState, vm)
                // The row is capped in width and scrolls sideways, so chips that do not fit stay
                // reachable instead of being clipped.
                Row(
                    Modifier.widthIn(max = HomeTopBarMetrics.ExpandedMaxRowWidthDp.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(HomeTopBarMetrics.ModeSpacingDp.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // One chip is shown per processing mode, in declaration order. A label missing
                    // from the policy falls back to the mode's own label.
                    DialogueProcessingMode.entries.forEach { m ->
                        ModeChip(text.processingLabels[m] ?: m.label, processingState.isSelected(m), processingState.isEnabled(m), m.testTag) { select(m) }
                    }
                    val setSide = SetAutoPlaySideAction(vm)
                    // The chip's highlight and availability come from the auto-play presentation,
                    // which depends on the cloud and offline processing states.
                    ModeChip(text.autoPlayLabel, autoPlay.active, autoPlay.available, "home-auto-play") {
                        val sides = AppViewModel.AutoPlaySide.entries
                        // The side steps to the next entry and wraps around. With three sides,
                        // ordinal 2 becomes (2 + 1) % 3 = 0, the first side.
                        setSide(sides[(autoPlaySide.value.ordinal + 1) % sides.size])
                    }
                    // The touch target and the visible circle have separate sizes; only the outer
                    // box reacts to taps, and it folds the row back to the pill.
                    Box(
                        Modifier.size(HomeTopBarMetrics.CollapseTouchDp.dp)
                            .pressable(feedback = PressFeedback.Circular, onClick = { expanded.value = false }),
                        contentAlignment = Alignment.Center,
                    ) {
                        Box(Modifier.size(HomeTopBarMetrics.CollapseVisibleDp.dp).background(p.pillSurface, CircleShape), contentAlignment = Alignment.Center) {
                            Icon(KaIcon.Close.imageVector, "收起", Modifier.size(18.dp), tint = p.textSecondary)
                        }
                    }
                }
            }
        }
    }

    /** One choice of the open processing row: filled while selected, muted while it can't be chosen. */
    @Composable
    private fun ModeChip(label: String, selected: Boolean, enabled: Boolean, tag: String, onClick: () -> Unit) {
        val p = LocalPalette.current
        // The enabled flag goes to pressable, so a chip that cannot be chosen ignores taps while
        // still being shown.
        Box(
            Modifier.height(HomeTopBarMetrics.ModeSurfaceDp.dp).background(if (selected) p.selectedFill else p.pillSurface, KaShape.Pill)
                .pressable(enabled = enabled, shape = KaShape.Pill, onClick = onClick)
                .padding(horizontal = 10.dp).testTag(tag),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label, fontSize = KaType.sm,
                color = when {
                    // Selected is checked first, so a selected chip keeps the selected text color
                    // even when it is also disabled.
                    selected -> p.selectedOn
                    enabled -> p.textPrimary
                    else -> p.textMuted
                },
            )
        }
    }

    /**
     * The listened and the translated language. A tap picks a side's language; while a session
     * records, the pair is locked.
     */
    @Composable
    private fun ListenLanguages(text: ListenTopBarTextPolicy, interaction: ListenLanguageInteraction) {
        val p = LocalPalette.current
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Index 0 is the listened side and index 1 the translated side; the arrow is drawn
            // only before index 1.
            listOf(text.sourceLabel, text.targetLabel).forEachIndexed { side, label ->
                if (side == 1) Text(" → ", color = p.textMuted, fontSize = KaType.body)
                Box {
                    Box(
                        Modifier.height(SecondaryTopBarMetrics.ListenLanguageHeightDp.dp).background(p.pillSurface, KaShape.Pill)
                            .pressable(shape = KaShape.Pill, onClick = {
                                if (interaction.locked) {
                                    // While locked, a tap only publishes the lock notice through a
                                    // copy, so the other notice fields are kept and no picker
                                    // opens.
                                    listenActionNoticeState.value = listenActionNoticeState.value.copy(notice = interaction.notice)
                                } else {
                                    // A single shared side index means at most one of the two
                                    // pickers is open at a time; dismissing sets it back to null.
                                    listenPickingSide.value = side
                                }
                            }).padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(label, color = p.textPrimary, fontSize = KaType.body, maxLines = 1) }
                    // The listened side is the pair's foreign language, the translated side its native one.
                    LangPickerMenu(listenPickingSide.value == side, { listenPickingSide.value = null }, Lang.available(processingState.cloud), { l ->
                        vm.updateLanguages(if (side == 0) HomeLanguageAction.SelectTarget(l) else HomeLanguageAction.SelectSource(l))
                    })
                }
            }
        }
    }

    /** Save to history, share as text, and the font size step, in the bar's one trailing menu. */
    @Composable
    private fun ListenMore(listen: HomeListenTopBarState) {
        // The open flag is local to this button; the menu is anchored in the same Box as the
        // button.
        var open by remember { mutableStateOf(false) }
        Box {
            Box(
                Modifier.size(HomeTopBarMetrics.MoreSurfaceWidthDp.dp, HomeTopBarMetrics.MoreSurfaceHeightDp.dp)
                    .pressable(feedback = PressFeedback.Circular, onClick = { open = true }),
                contentAlignment = Alignment.Center,
            ) { Icon(KaIcon.More.imageVector, "更多", Modifier.size(HomeTopBarMetrics.HistoryIconDp.dp), tint = LocalPalette.current.textPrimary) }
            // The item actions are rebuilt on each composition. Save and share receive the
            // coroutine scope, and the font item's label shows the current scale.
            KaMenu(
                open, { open = false },
                listOf(
                    KaMenuItem("保存", SaveListenFromTopBarAction(scope, listenState, listenActionNoticeState, listenController), KaIcon.Favorite.imageVector),
                    KaMenuItem("分享", ShareListenFromTopBarAction(scope, listenState, listenActionNoticeState, listenController, context), KaIcon.Share.imageVector),
                    KaMenuItem("字号：${listenFontScaleLabel(listen.fontScale)}", CycleListenFontFromTopBarAction(listenController, vm), KaIcon.TextTranslate.imageVector),
                ),
            )
        }
    }

    /** The scene's title and closeness tier; a tap opens the scene switcher. */
    @Composable
    private fun SceneTitle() {
        val scene = sceneTopBar.value
        // A null or blank title falls back to the localized default title.
        val title = scene.title.orEmpty().ifBlank { KaSceneText.t("scene.title") }
        // A null or zero intimacy shows no tier. A positive value picks a localized tier name
        // through the policy's model tier.
        val tier = scene.intimacy?.takeIf { it > 0 }?.let { KaSceneText.t("scene.intimacy.tier.${KaIntimacyPolicy.modelTier(it)}") }
        // Title and tier are joined with a middle dot. The whole title is tappable and opens the
        // scene switcher.
        TopBarTitle(if (tier != null) "$title · $tier" else title, Modifier.pressable(onClick = { sceneShell.setShowsSwitcher(true) }))
    }

    @Composable
    private fun SceneMore() {
        var open by remember { mutableStateOf(false) }
        Box {
            TopBarIcon(KaIcon.More, "更多") { open = true }
            // Each entry calls a nullable callback through a safe call, so an item whose handler
            // is unset simply does nothing when tapped. Each item's key also serves as its test
            // tag.
            val items = listOf(
                "scene.menu.my_profile" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.MyProfile) },
                "scene.menu.profile" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.Profile) },
                "scene.menu.memo" to { sceneShell.onOpenMemo?.invoke() },
                "scene.menu.glossary" to { sceneShell.onOpenGlossary?.invoke() },
                "scene.menu.context" to { sceneShell.onOpenContext?.invoke() },
                "scene.menu.backup" to { sceneShell.onMenu?.invoke(KaSceneMenuAction.Backup) },
            ).map { (key, action) -> KaMenuItem(KaSceneText.t(key), { action() }, testTag = key) }
            // The destructive clear item is built separately so it can be added last, and only
            // when a session exists.
            val clear = KaMenuItem(KaSceneText.t("scene.menu.clear"), { sceneShell.onMenu?.invoke(KaSceneMenuAction.ClearSession) }, danger = true, testTag = "scene.menu.clear")
            KaMenu(open, { open = false }, if (sceneTopBar.value.hasSession) items + clear else items)
        }
    }

    /**
     * The listen notice line and, while a listen session with text is being left, the prompt: save
     * then leave, leave without saving, or stay.
     */
    @Composable
    private fun ListenNotices() {
        val p = LocalPalette.current
        // The notice line shows whenever a notice is set, independent of the prompt.
        listenActionNoticeState.value.notice?.let {
            Text(it, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp), color = p.textSecondary, fontSize = KaType.sm)
        }
        // Returning early from the composable leaves only the notice line when no exit is being
        // confirmed.
        if (!confirmListenExit.value) return
        // The padding is applied first as an outer margin, then the card background, then inner
        // padding, so the card sits inset and its content sits inset within it.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).background(p.cardSurface, KaShape.Card).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("保存本次聆听？", color = p.textPrimary, fontSize = KaType.h3)
            // A notice from the exit request replaces the default explanation when present.
            Text(listenExitNotice.value ?: "离开前可以把本次聆听内容保存到历史记录。", color = p.textSecondary, fontSize = KaType.sm)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PromptButton("保存并离开", primary = true) {
                    // A save already in flight makes further taps do nothing, so one prompt cannot
                    // start two saves.
                    if (listenExitSaveGuard.value.pending) return@PromptButton
                    // A new generation marks this save attempt. The snapshot passed to the save
                    // carries it, so later bumps by cancel make it stale.
                    val pending = ListenExitSaveGuard(listenExitSaveGuard.value.generation + 1, pending = true)
                    // The guard is written before the coroutine starts, so a second tap in the
                    // same frame already sees pending.
                    listenExitSaveGuard.value = pending
                    // The notice state is captured at tap time and handed to the save as the
                    // operation it started from.
                    val operation = listenActionNoticeState.value
                    scope.launch {
                        listenExitSave(
                            listenController, pending, operation, listenExitSaveGuard, listenActionNoticeState,
                            confirmListenExit, listenExitTarget, listenExitNotice, shellState,
                        )
                    }
                }
                // Leaving without saving runs synchronously with no coroutine and receives the
                // same shared states as the save path.
                PromptButton("不保存") {
                    leaveListenMode(
                        listenController, listenExitSaveGuard, listenActionNoticeState,
                        confirmListenExit, listenExitTarget, listenExitNotice, shellState,
                    )
                }
                // Cancel clears the prompt, the pending target and the custom notice, so the next
                // exit request starts from an empty prompt.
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
        // The primary flag switches both fill and text color; the padding sits inside the pill
        // background and the touch area.
        Text(
            label,
            Modifier.background(if (primary) p.primaryButtonFill else p.pillSurface, KaShape.Pill)
                .pressable(shape = KaShape.Pill, onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (primary) p.accentOn else p.textPrimary,
            fontSize = KaType.sm,
        )
    }
}

/**
 * The listen bar's texts: language names, or their codes when the bar is narrow or the text large
 * (the back control's label stays the same).
 */
private fun resolveListenTopBarTextPolicy(widthDp: Int, fontScale: Float, state: HomeListenTopBarState): ListenTopBarTextPolicy {
    // The comparisons differ at the boundary: a font scale equal to the threshold counts as
    // compact, but a width equal to the width threshold does not.
    val compact = fontScale >= HomeTopBarMetrics.CompactFontScaleThreshold || widthDp < HomeTopBarMetrics.CompactWidthThresholdDp
    // In compact form a language shows its code in upper case instead of its display name.
    fun label(lang: Lang) = if (compact) lang.code.uppercase() else lang.display
    // The back label stays fixed, while compactBack simply mirrors the compact flag.
    return ListenTopBarTextPolicy(
        compact = compact,
        compactBack = compact,
        backLabel = "返回",
        source = state.source,
        target = state.target,
        sourceLabel = label(state.source),
        targetLabel = label(state.target),
    )
}

/** The pair is locked while the session records. */
private fun resolveListenLanguageInteraction(state: HomeListenTopBarState): ListenLanguageInteraction =
    ListenLanguageInteraction(locked = state.recording, notice = if (state.recording) "聆听中不能切换语言，请先暂停" else null)
