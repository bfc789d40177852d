/*
 * Draws the home screen's bottom area, whose rows depend on the mode read from the shared shell
 * state. In dialogue mode it shows the balance and the language pair. In text mode it shows the
 * pair only. In listen mode it shows the cloud/local switch. Under these sits the entry rail,
 * whose centre slot stacks one control layer per mode. Entry taps go through switchTo, which ends
 * any dialogue capture and then hands the chosen mode to ModeSelectionAction, built from the
 * shared mutable states passed in. Both language pills share one HomeLanguageDragCoordinator and
 * one HomeLanguageDrag, so only one pill drags at a time and a delayed swap can be dropped. The
 * anchor modifier reports a surface's window bounds to onOnboardingTarget only while the current
 * onboarding step targets that surface.
 */
package com.ka1.app.feature.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ka1.app.asr.KaFarMicDirection
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import com.ka1.app.feature.listen.pauseListenBeforeLocalSelection
import com.ka1.app.feature.onboarding.OnboardingTarget
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.text.TextModeState
import com.ka1.app.feature.text.focusTextFieldAction
import com.ka1.app.translate.installedTranslateLanguages
import com.ka1.app.ui.adaptive.HomeActionLayout
import com.ka1.app.ui.components.GlowBlob
import com.ka1.app.ui.components.KaAudioBlob
import com.ka1.app.ui.components.LangPickerMenu
import com.ka1.app.ui.motion.LocalMotionPolicy
import com.ka1.app.ui.motion.microphoneBarHeights
import com.ka1.app.ui.motion.resolveMicrophoneVisualLevel
import com.ka1.app.ui.screens.AndroidOnboardingStep
import com.ka1.app.ui.theme.HomeEntryIcon
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaMotion
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Home's bottom bar: the language pair (tap to pick, drag one pill onto the other or tap the arrow
 * to swap), the feature entries and, in the middle, the mode's main control: the mic (or the two
 * push-to-talk sides offline), the keyboard in text mode, start/stop in listen mode.
 */
internal class HomeShellBottomContent(
    private val vm: AppViewModel,
    private val go: (String) -> Unit,
    private val requestMic: (() -> Unit) -> Unit,
    private val listenController: ListenSessionController,
    private val onOpenPhoto: () -> Unit,
    private val onPip: () -> Unit,
    private val onboardingStep: AndroidOnboardingStep,
    private val onOnboardingTarget: (OnboardingTarget, Rect?) -> Unit,
    private val textState: TextModeState,
    private val listenState: State<ListenUiState>,
    private val nativeLanguage: State<Lang>,
    private val foreignLanguage: State<Lang>,
    private val cloudMode: State<Boolean>,
    private val shellState: MutableState<HomeShellState>,
    private val listenExitTarget: MutableState<HomeMode?>,
    private val listenExitNotice: MutableState<String?>,
    private val confirmListenExit: MutableState<Boolean>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenExitSaveGuard: MutableState<ListenExitSaveGuard>,
    private val listenFarActive: State<KaFarMicDirection?>,
) {
    /**
     * Recomposes whenever shellState, the scene flag, the configuration or the collected
     * view-model flows change, because it reads all of them here.
     */
    @Composable
    operator fun invoke(layout: HomeLayoutMetrics) {
        val mode = shellState.value.mode
        // Label sizes and the choice between short and long labels come from the screen width in
        // dp and the font scale, so large text or a narrow screen can switch to the short labels.
        val text = resolveHomeTextLayout(LocalConfiguration.current.screenWidthDp, LocalDensity.current.fontScale)
        val sceneEntry = KaSceneFeature.homeEntryEnabled.collectAsState().value
        // The rail has text, listen and photo as fixed entries, plus scene when its flag is on;
        // that makes 3 or 4 secondary actions.
        val bar = HomeBottomBarMetrics(
            isSingleRow = layout.homeActionLayout == HomeActionLayout.SingleRow,
            actionIconSurfaceDp = layout.actionIconSurfaceDp,
            actionToMicrophoneGapDp = layout.actionToMicrophoneGapDp,
            microphoneSlotDp = layout.microphoneSlotDp,
            microphoneDiameterDp = layout.microphoneDiameterDp,
            secondaryActionCount = if (sceneEntry) 4 else 3,
        )
        // The padding is fixed at 12 dp horizontally and 10 dp vertically; only the action layout
        // is taken from the caller's metrics.
        val padding = DialogueBottomLayoutMetrics(horizontalPaddingDp = 12, verticalPaddingDp = 10, homeActionLayout = layout.homeActionLayout)
        Column(
            Modifier.fillMaxWidth().padding(horizontal = padding.horizontalPaddingDp.dp, vertical = padding.verticalPaddingDp.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The balance shows only in dialogue mode, and only when a user is present (BalanceRow
            // returns early otherwise).
            if (mode == HomeMode.Dialogue) BalanceRow(text)
            // Scene mode adds nothing above the rail.
            when (mode) {
                HomeMode.Dialogue, HomeMode.Text -> LanguageRow(showPip = mode == HomeMode.Dialogue, text.languageLabelSp)
                HomeMode.Listen -> ListenStatus()
                HomeMode.Scene -> Unit
            }
            // The whole rail is the anchor for the feature-entries onboarding target.
            Row(
                Modifier.fillMaxWidth().anchor(HomeOnboardingAnchorSurface.EntryRail),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the Text entry while already in text mode returns to dialogue; see
                // switchTo.
                Entry(HomeEntryIcon.Text, if (text.useShortActionLabels) "文本" else "文本翻译", mode == HomeMode.Text, text.actionLabelSp, bar) { switchTo(HomeMode.Text) }
                // The listen entry gets its own Box so its bounds can be reported apart from the
                // rail's bounds.
                Box(Modifier.anchor(HomeOnboardingAnchorSurface.ListenEntry)) {
                    Entry(HomeEntryIcon.Listen, if (text.useShortActionLabels) "聆听" else "同声聆听", mode == HomeMode.Listen, text.actionLabelSp, bar) { switchTo(HomeMode.Listen) }
                }
                // The centre slot is microphoneSlotDp wide and keeps the action-to-microphone gap
                // on both sides, whichever mode layer is showing.
                Box(
                    Modifier.padding(horizontal = bar.actionToMicrophoneGapDp.dp).width(bar.microphoneSlotDp.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Every mode is passed to HomeModeLayer together with the current mode, so the
                    // slot holds one layer per mode stacked in the same Box.
                    HomeMode.entries.forEach { layer ->
                        HomeModeLayer(layer, mode, ModeLayerTravelDp) {
                            when (layer) {
                                HomeMode.Dialogue -> DialogueControl(bar)
                                HomeMode.Text -> TextKeyboardButton(bar)
                                HomeMode.Listen -> ListenButton(bar)
                                // Scene has no centre control, so its layer is empty.
                                HomeMode.Scene -> Unit
                            }
                        }
                    }
                }
                // The photo entry is never marked selected and does not change the mode; it only
                // calls onOpenPhoto.
                Entry(HomeEntryIcon.Photo, if (text.useShortActionLabels) "拍照" else "拍照翻译", false, text.actionLabelSp, bar, onOpenPhoto)
                // The scene entry shows only while the stored or remote flag enables it.
                if (sceneEntry) {
                    Entry(HomeEntryIcon.Scene, if (text.useShortActionLabels) "场景" else "场景翻译", mode == HomeMode.Scene, text.actionLabelSp, bar) { switchTo(HomeMode.Scene) }
                }
            }
        }
    }

    /** An entry switches to its mode; the entry of the mode already shown goes back to dialogue. */
    private fun switchTo(mode: HomeMode) {
        // A second tap on the current mode's entry goes back to dialogue. For example, in Text,
        // tapping Text gives Dialogue, while in Dialogue, tapping Listen gives Listen.
        val target = if (shellState.value.mode == mode) HomeMode.Dialogue else mode
        // Only the dialogue's mode shows its stop control, so leaving it ends its capture, as a language or processing switch does.
        vm.endDialogueCapture()
        // A new ModeSelectionAction is built on every tap over the same shared states and invoked
        // at once with the resolved target.
        ModeSelectionAction(
            listenController, shellState, listenExitTarget, listenExitNotice,
            confirmListenExit, listenActionNoticeState, listenExitSaveGuard,
        )(target)
    }

    /**
     * Reports where [surface] sits while the onboarding points at its target, and drops the
     * target's place when the surface leaves the screen.
     */
    @Composable
    private fun Modifier.anchor(surface: HomeOnboardingAnchorSurface): Modifier {
        // first throws if the surface is missing from HomeOnboardingAnchors; all four surfaces
        // this class passes in are listed there.
        val policy = HomeOnboardingAnchors.first { it.surface == surface }
        // When the step targets something else, the modifier is returned unchanged and no effect
        // or position callback is added.
        if (onboardingStep.target != policy.target) return this
        // The disposable keeps the latest callback through this state, so a new lambda from the
        // caller does not restart the effect.
        val report = rememberUpdatedState(onOnboardingTarget)
        // The effect is keyed only by the target; its disposal is handled by
        // OnboardingAnchorDisposable, which gets the callback state and the target.
        DisposableEffect(policy.target) { OnboardingAnchorDisposable(report, policy.target) }
        return onGloballyPositioned {
            // Window is the only coordinate space handled, so the bounds are always in window
            // coordinates.
            val bounds = when (policy.coordinateSpace) {
                HomeOnboardingCoordinateSpace.Window -> it.boundsInWindow()
            }
            // This fires on every global repositioning, so a surface that moves or resizes reports
            // its new bounds again.
            onOnboardingTarget(policy.target, bounds)
        }
    }

    /**
     * One rail entry, a fixed 62 dp wide. Being selected changes only the icon's background and
     * the label colour; onClick runs for every press.
     */
    @Composable
    private fun Entry(icon: HomeEntryIcon, label: String, selected: Boolean, labelSp: Float, bar: HomeBottomBarMetrics, onClick: () -> Unit) {
        val p = LocalPalette.current
        Column(
            Modifier.width(62.dp).pressable(shape = KaShape.Tile, onClick = onClick).padding(vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label doubles as the icon's content description.
            Image(
                painterResource(icon.drawableRes), label,
                Modifier.size(bar.actionIconSurfaceDp.dp)
                    .background(if (selected) p.selectedFill else p.secondaryActionContainer, KaShape.IconSq).padding(6.dp),
            )
            Text(label, color = if (selected) p.accent else p.textSecondary, fontSize = labelSp.sp, maxLines = 1)
        }
    }

    /**
     * The pair: native on the left, foreign on the right. A pill dragged far enough toward the
     * other one swaps the pair: both pills glide to each other's place first (unless animations are
     * off), and the swap commits only if no newer gesture or pick has come in meanwhile.
     */
    @Composable
    private fun LanguageRow(showPip: Boolean, labelSp: Float) {
        // This method wires both pills to a shared drag state and turns each drag release into a
        // settle, an immediate swap or an animated swap.
        val p = LocalPalette.current
        val scope = rememberCoroutineScope()
        val animationsEnabled = LocalMotionPolicy.current.animationsEnabled
        // The coordinator and the drag state are remembered once and shared by both pills. That
        // lets each pill see the other's drag, and lets only the acquiring side drive it.
        val coordinator = remember { HomeLanguageDragCoordinator() }
        val drag = remember { HomeLanguageDrag() }
        // Any change of the pair invalidates pending swap animations, whether it came from a swap,
        // a pick or elsewhere. A swap that is still gliding then finishes without committing, so
        // it does not undo or repeat the change.
        LaunchedEffect(nativeLanguage.value, foreignLanguage.value) { coordinator.invalidateAnimations() }
        // The resolver decides the outcome from the release and from whether animations are
        // enabled.
        val onRelease: (HomeLanguageDragRelease) -> Unit = { release ->
            when (resolveHomeLanguageDragCompletion(release, animationsEnabled)) {
                // The drag was too short, or aimed elsewhere, to swap, so the pills return to
                // rest.
                HomeLanguageDragCompletion.SettleWithoutCommit -> drag.x = 0f
                // This case swaps without gliding first, then clears the offset.
                HomeLanguageDragCompletion.CommitImmediately -> { vm.swapDialogueLanguages(); drag.x = 0f }
                HomeLanguageDragCompletion.AnimateSwapThenCommit -> {
                    // The generation is taken before launching, so a later gesture or language
                    // change can make this glide stale.
                    val generation = coordinator.nextAnimationGeneration()
                    scope.launch {
                        // drag.swap going from 0 to 1 drives the pills' offsets, which are read
                        // during placement, so the glide does not recompose the text.
                        drag.swap.animateTo(1f, KaMotion.standard())
                        // The swap commits only if no gesture or pair change has bumped the
                        // generation during the glide.
                        if (coordinator.isCurrentAnimation(generation)) vm.swapDialogueLanguages()
                        // Snapping back after the commit returns both pills to rest. If snapTo at
                        // a new drag start cancels this animateTo, the lines after it never run,
                        // and that drag start has already done the resetting.
                        drag.swap.snapTo(0f)
                        drag.x = 0f
                    }
                }
            }
        }
        // The row is the anchor for the language-pair onboarding target.
        Row(
            Modifier.anchor(HomeOnboardingAnchorSurface.LanguageRow),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The left pill always shows the native language, and a pick there sets the source
            // language.
            LanguagePill(HomeLanguagePillSide.Left, nativeLanguage.value, labelSp, coordinator, drag, onRelease) {
                vm.updateLanguages(HomeLanguageAction.SelectSource(it))
            }
            // A tap swaps at once with no glide. The resulting language change also invalidates
            // any glide still running.
            Box(
                Modifier.size(HomeVisualPolicy.MinimumTouchDp.dp)
                    .pressable(feedback = PressFeedback.Circular, onClick = SwapDialogueLanguagesAction(vm))
                    .testTag("home-swap-languages"),
                contentAlignment = Alignment.Center,
            ) { Text("⇄", color = p.textSecondary, fontSize = KaType.h2) }
            // The right pill shows the foreign language, and a pick there sets the target
            // language.
            LanguagePill(HomeLanguagePillSide.Right, foreignLanguage.value, labelSp, coordinator, drag, onRelease) {
                vm.updateLanguages(HomeLanguageAction.SelectTarget(it))
            }
            // The picture-in-picture button shows only in dialogue mode.
            if (showPip) {
                Box(
                    Modifier.size(HomeVisualPolicy.MinimumTouchDp.dp).pressable(feedback = PressFeedback.Circular, onClick = onPip),
                    contentAlignment = Alignment.Center,
                ) { Icon(KaIcon.PictureInPicture.imageVector, "画中画", Modifier.size(20.dp), tint = p.textMuted) }
            }
        }
    }

    /**
     * One language pill: a tap lists the languages to pick from (all with cloud, else those with
     * an on-device model); a drag toward the other pill is handed to [onRelease] when it ends.
     */
    @Composable
    private fun LanguagePill(
        side: HomeLanguagePillSide,
        lang: Lang,
        labelSp: Float,
        coordinator: HomeLanguageDragCoordinator,
        drag: HomeLanguageDrag,
        onRelease: (HomeLanguageDragRelease) -> Unit,
        onPick: (Lang) -> Unit,
    ) {
        // This method shows one pill, its own language menu and its share of the drag gesture,
        // working with the shared coordinator and drag state.
        val p = LocalPalette.current
        val density = LocalDensity.current
        val scope = rememberCoroutineScope()
        // Whether this pill's picker menu is open; only a tap opens it.
        var open by remember { mutableStateOf(false) }
        // The vertical drag is kept per pill; only the horizontal drag.x is shared and moves the
        // pills.
        var dragY by remember { mutableFloatStateOf(0f) }
        // The drag threshold is converted from dp to pixels for drag.offsets.
        val maxPx = with(density) { HomeLanguageDragThresholdDp.dp.toPx() }
        // The choices stay empty until the menu has been opened at least once.
        var choices by remember { mutableStateOf(emptyList<Lang>()) }
        LaunchedEffect(open) {
            // The list is computed each time the menu opens, from the cloud mode at that moment.
            // Cloud mode offers Lang.available(true). Otherwise the installed on-device languages
            // are offered, or Lang.available(false) when none are installed.
            if (open) choices = if (cloudMode.value) Lang.available(true) else installedTranslateLanguages().ifEmpty { Lang.available(false) }
        }
        // Each pill stores its bounds in its parent Row by side ordinal in the shared drag state,
        // so the offset computation can know both pills' places.
        Box(Modifier.onGloballyPositioned { drag.bounds[side.ordinal] = it.boundsInParent() }) {
            Text(
                lang.display,
                Modifier
                    .offset {
                        // Read here, in placement, so a drag or the swap moves the pill without recomposing it.
                        val offset = drag.offsets(coordinator.activeSide ?: side, maxPx)
                        // Each pill takes its own component, left or right, of the shared offset
                        // pair.
                        IntOffset((if (side == HomeLanguagePillSide.Left) offset.leftPx else offset.rightPx).roundToInt(), 0)
                    }
                    .height(HomeVisualPolicy.LanguagePillHeightDp.dp)
                    .background(p.pillSurface, KaShape.Pill)
                    .pointerInput(side) {
                        // The gesture key is the side, so the detector restarts only if the pill
                        // changes side.
                        detectDragGestures(
                            onDragStart = {
                                if (coordinator.tryAcquire(side)) {
                                    // A new gesture drops a swap still gliding.
                                    coordinator.invalidateAnimations()
                                    // snapTo cancels a swap animateTo that is still running.
                                    // Together with the invalidation above, this means the old
                                    // glide neither commits nor resets anything.
                                    scope.launch { drag.swap.snapTo(0f) }
                                    // A new drag starts from zero in both axes.
                                    drag.x = 0f; dragY = 0f
                                }
                            },
                            onDragEnd = {
                                if (coordinator.release(side)) {
                                    // The pixel totals are turned into dp before resolving the
                                    // release. For example, drag.x = 150 px at density 3 becomes
                                    // 50 dp.
                                    onRelease(resolveHomeLanguageDragRelease(side, drag.x / density.density, dragY / density.density))
                                }
                            },
                            onDragCancel = { if (coordinator.activeSide == side) drag.x = 0f; coordinator.cancel(side) },
                        ) { change, amount ->
                            if (coordinator.activeSide == side) {
                                // Consuming the change keeps the owner's drag away from outer
                                // gesture handlers.
                                change.consume()
                                // drag.x holds the horizontal pixels accumulated since the drag
                                // started.
                                drag.x += amount.x
                                dragY += amount.y
                            }
                        }
                    }
                    .pressable(shape = KaShape.Pill, onClick = { open = true })
                    .padding(horizontal = 18.dp, vertical = 12.dp)
                    .testTag(if (side == HomeLanguagePillSide.Left) "home-native-language" else "home-foreign-language"),
                color = p.textPrimary, fontSize = labelSp.sp, maxLines = 1,
            )
            // Closing the menu through its dismiss callback only resets open; a pick goes through
            // onPick.
            LangPickerMenu(open, { open = false }, choices, onPick)
        }
    }

    /**
     * The mic, and in offline mode two hold-to-talk sides, one per language: the two layers
     * cross-fade, and only the one that shows more takes touches and shows to accessibility.
     */
    @Composable
    private fun DialogueControl(bar: HomeBottomBarMetrics) {
        // This method chooses between the online mic and the offline push-to-talk from the offline
        // and noisy flags, and cross-fades the two.
        val offline by vm.offlineMode.collectAsState()
        // The layer to show is resolved from the offline flag and the noisy-mode flag together.
        val kind = resolveDialogueBottomKind(offline, vm.noisyMode.collectAsState().value)
        // Each layer's progress animates between 0 and 1 on its own, so during a switch both can
        // be partly visible.
        val progress = DialogueBottomProgress(
            online = animateFloatAsState(if (kind == DialogueBottomKind.Online) 1f else 0f, KaMotion.standard(), label = "online").value,
            offline = animateFloatAsState(if (kind == DialogueBottomKind.Offline) 1f else 0f, KaMotion.standard(), label = "offline").value,
        )
        // Both layers turn their progress into an alpha and a rise of up to 12 dp, using the same
        // travel.
        val online = resolveDialogueBottomVisual(progress.online, DialogueBottomTravelDp)
        val pushToTalk = resolveDialogueBottomVisual(progress.offline, DialogueBottomTravelDp)
        // The remembered memory starts with the first kind. The owner is recomputed from both
        // alphas, with the last owner as input, on every recomposition, and stored back.
        val memory = remember { DialogueBottomOwnerMemory(kind) }
        memory.owner = resolveDialogueBottomVisualOwner(online.alpha, pushToTalk.alpha, memory.owner)
        Box(contentAlignment = Alignment.Center) {
            // Both layers are composed in one Box, and each layer's policy depends on which one
            // currently owns input.
            DialogueBottomLayer(DialogueBottomKind.Online, online, memory.owner) { Microphone(bar) }
            DialogueBottomLayer(DialogueBottomKind.Offline, pushToTalk, memory.owner) { PushToTalk() }
        }
    }

    @Composable
    private fun DialogueBottomLayer(layer: DialogueBottomKind, visual: DialogueBottomVisual, owner: DialogueBottomKind, content: @Composable () -> Unit) {
        // A fully transparent layer is not composed at all, so it takes no touches and exposes no
        // semantics.
        if (visual.alpha <= 0f) return
        val policy = resolveDialogueBottomLayerPolicy(layer, owner)
        // Input, semantics and z-order come from the owner policy. Alpha and rise are applied in
        // the graphics layer, where the dp travel is converted with the layer's density.
        Box(
            Modifier.layerPolicy(policy.receivesPointerInput, policy.exposesSemantics, policy.zIndex)
                .graphicsLayer { alpha = visual.alpha; translationY = visual.translationYDp.dp.toPx() },
        ) { content() }
    }

    @Composable
    private fun Microphone(bar: HomeBottomBarMetrics) {
        val listening by vm.listening.collectAsState()
        val level by vm.micLevel.collectAsState()
        val animationsEnabled = LocalMotionPolicy.current.animationsEnabled
        // The level shown comes from the listening flag, the animations setting and the raw mic
        // level together.
        val shown = resolveMicrophoneVisualLevel(listening, animationsEnabled, level)
        // The button itself is the anchor for the conversation-mic onboarding target. It is the
        // only toggle that passes a level, so only it gets the glow and the bars.
        RoundToggle(listening, KaIcon.Microphone, if (listening) "停止" else "开始对话", "home-mic", bar, Modifier.anchor(HomeOnboardingAnchorSurface.MicrophoneTouchSurface), shown, animationsEnabled) {
            // Stopping happens at once. Starting goes through requestMic, which receives
            // startListening as a callback.
            if (listening) vm.stopListening() else requestMic { vm.startListening() }
        }
    }

    /** Two hold-to-talk sides filling the mic's slot. */
    @Composable
    private fun PushToTalk() {
        val p = LocalPalette.current
        // The side reported as active by the view model is filled with the accent colour.
        val pttSide by vm.offlinePttSide.collectAsState()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The native side comes first and the foreign side second; each label is the first two
            // characters of the language's display name.
            listOf(nativeLanguage.value, foreignLanguage.value).forEach { side ->
                Box(
                    Modifier.size(HomeVisualPolicy.MinimumTouchDp.dp).background(if (pttSide == side) p.accent else p.micFill, CircleShape)
                        .pointerInput(side) {
                            // A press asks requestMic to start this side, then waits until the
                            // finger lifts or the gesture is cancelled. stopOfflinePtt runs in
                            // both cases.
                            detectTapGestures(onPress = {
                                requestMic { vm.startOfflinePtt(side) }
                                tryAwaitRelease()
                                vm.stopOfflinePtt()
                            })
                        }
                        .testTag("home-ptt-${side.code}"),
                    contentAlignment = Alignment.Center,
                ) { Text(side.display.take(2), color = p.accentOn, fontSize = KaType.sm) }
            }
        }
    }

    @Composable
    private fun TextKeyboardButton(bar: HomeBottomBarMetrics) {
        // This method focuses the text field and raises the keyboard when tapped. Its label reads
        // 翻译 while the field is focused and 输入 otherwise.
        val p = LocalPalette.current
        val keyboard = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        // The click time is kept here and passed into focusTextFieldAction together with the
        // languages.
        val now = remember { mutableStateOf<Long?>(null) }
        // Each click records the current time first. The focus action is then built and run at
        // once, but only when a keyboard controller exists.
        Box(
            Modifier.size(bar.microphoneDiameterDp.dp).background(p.micFill, CircleShape)
                .pressable(feedback = PressFeedback.Circular, onClick = {
                    now.value = System.currentTimeMillis()
                    keyboard?.let { focusTextFieldAction(it, focusManager, vm, textState, nativeLanguage.value, foreignLanguage.value, now)() }
                })
                .testTag("home-text-keyboard"),
            contentAlignment = Alignment.Center,
        ) { Text(if (textState.focused.value) "翻译" else "输入", color = p.accentOn, fontSize = KaType.body) }
    }

    @Composable
    private fun ListenButton(bar: HomeBottomBarMetrics) {
        // The toggle has no level, so it never shows the glow or the bars.
        val active = listenState.value.active
        // A new toggle action is built on each recomposition over the shared listen states.
        val toggle = ToggleListenSessionAction(listenController, listenState, listenActionNoticeState, nativeLanguage, foreignLanguage)
        RoundToggle(active, KaIcon.Listen, if (active) "暂停聆听" else "开始聆听", "home-listen-toggle", bar) {
            // Pausing runs the toggle directly, while starting first goes through requestMic with
            // the toggle as its callback.
            if (active) toggle() else requestMic(toggle)
        }
    }

    /**
     * The large round start/stop button: accent and a close icon while [on], else [icon]. With a
     * [level] (the mic), the level shows while [on] as glow blobs behind it and bars under the icon.
     */
    @Composable
    private fun RoundToggle(
        on: Boolean, icon: KaIcon, label: String, tag: String, bar: HomeBottomBarMetrics, modifier: Modifier = Modifier,
        level: Float? = null, animationsEnabled: Boolean = true, onClick: () -> Unit,
    ) {
        val p = LocalPalette.current
        Box(contentAlignment = Alignment.Center) {
            // The glow is drawn behind the button only while it is on and a level was given.
            if (on && level != null) GlowBlobs(level, animationsEnabled)
            Box(
                modifier.size(bar.microphoneDiameterDp.dp)
                    .background(if (on) p.accent else p.micFill, CircleShape)
                    .pressable(feedback = PressFeedback.Circular, onClick = onClick)
                    .testTag(tag),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // While on, the close icon replaces the given icon; the label stays the
                    // content description.
                    Icon((if (on) KaIcon.Close else icon).imageVector, label, Modifier.size(34.dp), tint = p.accentOn)
                    if (on && level != null) {
                        Row(Modifier.height(22.dp), Arrangement.spacedBy(2.dp), Alignment.CenterVertically) {
                            // Each bar is 2 dp wide, and its height in dp comes from
                            // microphoneBarHeights for the current level.
                            microphoneBarHeights(level).forEach {
                                Box(Modifier.width(2.dp).height(it.dp).background(p.accentOn, CircleShape).testTag("home-mic-bar"))
                            }
                        }
                    }
                }
            }
        }
    }

    /** The audio blob behind the mic: each glow grows and brightens with the level, springing per blob. */
    @Composable
    private fun GlowBlobs(level: Float, animationsEnabled: Boolean) {
        val p = LocalPalette.current
        // requiredSize ignores the parent's constraints, so the glow can be wider and taller than
        // the button it sits behind.
        Box(Modifier.requiredSize(KaAudioBlob.DefaultWidth, KaAudioBlob.LayoutHeight)) {
            // The loop runs over a fixed enum, so each blob keeps the same three animations across
            // recompositions.
            GlowBlob.entries.forEach { blob ->
                val scaleX by animateFloatAsState(blob.scaleX(level), blob.spec(animationsEnabled))
                val scaleY by animateFloatAsState(blob.scaleY(level), blob.spec(animationsEnabled))
                val opacity by animateFloatAsState(blob.opacity(level), blob.spec(animationsEnabled))
                // The gradient stops come from the blob's tint in the current palette.
                val stops = blob.stops(blob.tint(p))
                // Each blob is shifted by dx and sized by size, both as fractions of the default
                // width. Scale and opacity are applied in the graphics layer, so a level change
                // does not relayout.
                Box(
                    Modifier.align(Alignment.Center).offset(x = KaAudioBlob.DefaultWidth * blob.dx)
                        .size(KaAudioBlob.DefaultWidth * blob.size, KaAudioBlob.LayoutHeight)
                        .graphicsLayer { this.scaleX = scaleX; this.scaleY = scaleY; alpha = opacity }
                        .drawBehind {
                            // A round gradient squeezed to the blob's height.
                            scale(1f, size.height / size.width) { drawCircle(Brush.radialGradient(*stops, radius = size.width / 2)) }
                        },
                )
            }
        }
    }

    /**
     * The signed-in balance over the language pair: cloud time, voice characters once a voice
     * exists, and the way to earn more (the invite and gift codes in Mine).
     */
    @Composable
    private fun BalanceRow(text: HomeTextLayoutMetrics) {
        // This method shows the signed-in user's balance: cloud time always, voice characters only
        // when the user has a voice, and a link to Mine.
        val p = LocalPalette.current
        // With no user, nothing is drawn.
        val user = vm.user.collectAsState().value ?: return
        val balance = HomeBalancePresentation(
            showCloudTime = true,
            showVoiceChars = user.hasVoice,
            earnVisibleHeightDp = HomeVisualPolicy.EarnVisibleHeightDp,
            earnTouchHeightDp = HomeVisualPolicy.MinimumTouchDp,
            rowHeightDp = HomeVisualPolicy.BalanceRowHeightDp,
        )
        val compact = text.useCompactBalanceLabels
        // The cloud time is shown in whole minutes by integer division; for example, 125 seconds
        // shows as 2 分钟. Labels whose flag is off are dropped from the list.
        val labels = listOfNotNull(
            (if (compact) "云端 ${user.seconds / 60} 分钟" else "云端时长 ${user.seconds / 60} 分钟").takeIf { balance.showCloudTime },
            (if (compact) "音色 ${user.voiceChars} 字" else "音色字符 ${user.voiceChars}").takeIf { balance.showVoiceChars },
        )
        // The row is at least the balance row height tall.
        Row(Modifier.fillMaxWidth().heightIn(min = balance.rowHeightDp.dp), verticalAlignment = Alignment.CenterVertically) {
            val label: @Composable (String) -> Unit = { Text(it, color = p.textSecondary, fontSize = text.balanceLabelSp.sp, maxLines = 1) }
            // Depending on the layout metrics, the labels either stack in a column or sit side by
            // side 12 dp apart.
            if (text.stackBalanceSections) {
                Column(Modifier.weight(1f)) { labels.forEach { label(it) } }
            } else {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) { labels.forEach { label(it) } }
            }
            // The link's touch target is taller than what it shows, and than the row.
            Box(
                Modifier.requiredHeight(balance.earnTouchHeightDp.dp).pressable(shape = KaShape.Pill, onClick = { go("mine") }),
                contentAlignment = Alignment.Center,
            ) {
                // The visible pill is earnVisibleHeightDp tall, inside a touch Box of
                // earnTouchHeightDp.
                Text(
                    if (compact) "赚时长" else "赚取时长 ›",
                    Modifier.height(balance.earnVisibleHeightDp.dp).background(p.pillSurface, KaShape.Pill).padding(horizontal = 10.dp),
                    color = p.accent, fontSize = text.balanceLabelSp.sp, maxLines = 1,
                )
            }
        }
    }

    /** Listen needs the cloud; switching to local pauses a running session first. */
    @Composable
    private fun ListenStatus() {
        // This method shows the cloud/local switch, plus the far-field pickup direction when one
        // is active.
        val p = LocalPalette.current
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A tap flips the cloud mode. pauseListenBeforeLocalSelection gets the new value
            // before setCloudMode runs, so a session can be paused before local mode takes effect.
            Text(
                if (cloudMode.value) "云端" else "本地",
                Modifier.background(p.pillSurface, KaShape.Pill).pressable(shape = KaShape.Pill, onClick = {
                    val next = !cloudMode.value
                    pauseListenBeforeLocalSelection(next, listenController)
                    vm.setCloudMode(next)
                }).padding(horizontal = 14.dp, vertical = 6.dp),
                color = p.textPrimary, fontSize = KaType.sm,
            )
            // The far-field label shows only while a direction is active.
            listenFarActive.value?.let { Text("远场拾音 · ${it.label}", color = p.textMuted, fontSize = KaType.xs) }
        }
    }
}

/** How far a mode layer slides, and how far the mic and push-to-talk layers rise, as they fade in. */
private const val ModeLayerTravelDp = 24f
private const val DialogueBottomTravelDp = 12f

/** The home surface each onboarding target points at. */
private val HomeOnboardingAnchors = listOf(
    HomeOnboardingAnchorPolicy(OnboardingTarget.LanguagePair, HomeOnboardingAnchorSurface.LanguageRow),
    HomeOnboardingAnchorPolicy(OnboardingTarget.FeatureEntries, HomeOnboardingAnchorSurface.EntryRail),
    HomeOnboardingAnchorPolicy(OnboardingTarget.ListenEntry, HomeOnboardingAnchorSurface.ListenEntry),
    HomeOnboardingAnchorPolicy(OnboardingTarget.ConversationMic, HomeOnboardingAnchorSurface.MicrophoneTouchSurface),
)
