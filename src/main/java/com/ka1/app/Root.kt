/*
 * Builds the whole UI from the view model. Root resolves the motion policy, provides palette,
 * accent and motion to the tree, and shows either the picture-in-picture page or the full content.
 * RootContent keeps the route and overlay as local state, and every navigation records the
 * snapshot being left before switching; pageTransform reads that snapshot to pick the page
 * animation. The history overlay, the Mine sheet, the banner, onboarding and the update prompt are
 * layered in one Box above the animated page. HomePage gathers view model flows and remembered
 * holders into HomeShellBoxContent.
 */
package com.ka1.app

import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ka1.app.auth.KaUser
import com.ka1.app.core.DialogueTurn
import com.ka1.app.feature.history.HistoryRevealState
import com.ka1.app.feature.home.DialogueProcessingState
import com.ka1.app.feature.home.HomeMode
import com.ka1.app.feature.home.HomeSceneTopBarState
import com.ka1.app.feature.home.HomeShellBoxContent
import com.ka1.app.feature.home.HomeShellState
import com.ka1.app.feature.home.ListenActionNoticeState
import com.ka1.app.feature.home.ListenExitSaveGuard
import com.ka1.app.feature.onboarding.OnboardingFlow
import com.ka1.app.feature.onboarding.OnboardingOverlay
import com.ka1.app.feature.onboarding.OnboardingStage
import com.ka1.app.feature.onboarding.OnboardingTarget
import com.ka1.app.feature.photo.PhotoTranslateScreen
import com.ka1.app.feature.scene.ui.KaSceneShellState
import com.ka1.app.feature.text.TextModeState
import com.ka1.app.navigation.AppOverlay
import com.ka1.app.navigation.AppRoute
import com.ka1.app.navigation.BackAction
import com.ka1.app.navigation.NavigationSnapshot
import com.ka1.app.navigation.NavigationTarget
import com.ka1.app.navigation.PageTransitionStyle
import com.ka1.app.navigation.backAction
import com.ka1.app.navigation.depth
import com.ka1.app.navigation.navigationTarget
import com.ka1.app.navigation.pageTransitionStyle
import com.ka1.app.ui.motion.LocalMotionPolicy
import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.motion.PerformanceTier
import com.ka1.app.ui.motion.resolveMotionPolicy
import com.ka1.app.ui.screens.AndroidOnboardingStep
import com.ka1.app.ui.theme.KaMotion
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalAccentStyle
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.glassSurface
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch

/**
 * The app's one screen: the theme, the current page (home or a sub-page), the overlay above it,
 * the banner and the first-start onboarding. Pages and overlays join the `when` branches below.
 */
@Composable
fun Root(
    vm: AppViewModel,
    withMic: (() -> Unit) -> Unit,
    enterPip: () -> Unit,
    requestUpdateInstallPermission: (Int) -> Unit,
) {
    val dark by vm.darkScheme.collectAsState()
    val skin by vm.themeSkin.collectAsState()
    val inPip by vm.inPip.collectAsState()
    val context = LocalContext.current
    // Animations stay on only when the system animator duration scale, read with a default of 1,
    // is above zero and reduced motion is off. A scale of 0 therefore turns them off just like the
    // in-app switch.
    val motion = resolveMotionPolicy(
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f && !vm.reduceMotion.collectAsState().value,
        PerformanceTier.Enhanced,
    )
    CompositionLocalProvider(
        LocalPalette provides skin.palette(dark), LocalAccentStyle provides skin.accentStyle, LocalMotionPolicy provides motion,
    ) {
        // In picture-in-picture only PipPage is composed, so RootContent leaves composition and
        // its remembered route, overlay and onboarding state start over when it returns.
        if (inPip) PipPage(vm) else RootContent(vm, withMic, enterPip, requestUpdateInstallPermission)
    }
}

@Composable
private fun RootContent(
    vm: AppViewModel,
    withMic: (() -> Unit) -> Unit,
    enterPip: () -> Unit,
    requestUpdateInstallPermission: (Int) -> Unit,
) {
    val palette = LocalPalette.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is plain remember, not a saved state, so a fresh composition always starts at Home with
    // no overlay.
    val route = remember { mutableStateOf<AppRoute>(AppRoute.Home) }
    val overlay = remember { mutableStateOf<AppOverlay>(AppOverlay.None) }
    // The snapshot being left decides how the next page comes in.
    val leaving = remember { mutableStateOf(NavigationSnapshot()) }
    // Every route change records the current route and overlay before switching, so pageTransform
    // can tell a page opened over an overlay from one pushed over another page.
    val openRoute: (AppRoute) -> Unit = { r ->
        leaving.value = NavigationSnapshot(route.value, overlay.value)
        route.value = r
    }
    // Turns a destination string into a route or an overlay. A route also closes any open overlay.
    // An overlay keeps the route underneath and only records the snapshot before it opens.
    val go: (String) -> Unit = { destination ->
        when (val target = navigationTarget(destination)) {
            is NavigationTarget.Route -> { openRoute(target.route); overlay.value = AppOverlay.None }
            is NavigationTarget.Overlay -> {
                leaving.value = NavigationSnapshot(route.value, overlay.value)
                overlay.value = target.overlay
            }
        }
    }
    val motion = LocalMotionPolicy.current
    // The reveal progress starts at 0 and is shared by the back handler and the history overlay,
    // so both drive the same animation.
    val historyReveal = remember { HistoryRevealState(Animatable(0f)) }
    // The transition's current and target states differ while a page animation runs, and back
    // passes that fact to backAction.
    val transition = updateTransition(route.value, label = "route")
    // backAction chooses from the route, the overlay and whether a page is still animating.
    // History is closed by dismissHistoryReveal in a coroutine, which receives the overlay state
    // to reset.
    val back: () -> Unit = {
        when (backAction(route.value, overlay.value, transition.currentState != transition.targetState)) {
            BackAction.Ignore -> Unit
            BackAction.LeaveSubPage -> openRoute(AppRoute.Home)
            BackAction.DismissOverlay -> overlay.value = AppOverlay.None
            BackAction.DismissHistory -> scope.launch { dismissHistoryReveal(historyReveal, motion, overlay) }
        }
    }
    // Enabled only on a sub-page or with an overlay open; on Home with nothing open, the press
    // falls through to the activity's default.
    BackHandler(enabled = route.value.depth > 0 || overlay.value != AppOverlay.None, onBack = back)

    // Onboarding
    val onboardingFlow = remember { OnboardingFlow(context) }
    // The first stage is read once when RootContent enters composition; a null stage means no
    // walk-through is shown.
    val onboardingStage = remember { mutableStateOf(onboardingFlow.firstStage()) }
    // Screen rectangles of the onboarding targets, written by Home as they are laid out and
    // removed when a target reports null.
    val onboardingTargets = remember { mutableStateMapOf<OnboardingTarget, Rect>() }
    // Remembered once, so the overlay receives the same advance action across recompositions.
    val advance = remember { AdvanceOnboardingAction(onboardingFlow, onboardingTargets, onboardingStage, vm) }

    // Maps each route to its screen; Feedback's extra callback sends the user to the login route
    // through go.
    val routeContent: @Composable (AppRoute) -> Unit = { r ->
        when (r) {
            AppRoute.Home -> HomePage(vm, go, withMic, overlay, enterPip, onboardingStage, onboardingTargets)
            AppRoute.Login -> com.ka1.app.ui.screens.LoginScreen(vm)
            AppRoute.VoiceClone -> com.ka1.app.ui.screens.VoiceCloneScreen(vm, withMic)
            AppRoute.Settings -> com.ka1.app.ui.screens.SettingsScreen(vm)
            AppRoute.Terms -> com.ka1.app.ui.screens.TermsScreen()
            AppRoute.Privacy -> com.ka1.app.ui.screens.PrivacyScreen()
            AppRoute.LanguagePacks -> com.ka1.app.feature.packs.LanguagePackScreen()
            AppRoute.Purchase -> com.ka1.app.billing.PurchaseScreen(vm)
            AppRoute.Feedback -> com.ka1.app.feature.feedback.FeedbackScreen(vm) { go("login") }
        }
    }
    // appCanvasBg fills behind every page, so it shows wherever sliding pages leave the screen
    // uncovered during a transition.
    Box(Modifier.fillMaxSize().background(palette.appCanvasBg)) {
        // The spec reads leaving when an animation starts, so the snapshot must be written before
        // the route changes, as openRoute and go do. Pages deeper than Home are wrapped in
        // SwipeBackPage, so a rightward drag runs the same back as the system button.
        transition.AnimatedContent(
            transitionSpec = { pageTransform(leaving.value, motion) },
        ) { r -> if (r.depth > 0) SwipeBackPage(motion, back) { RouteContentHost(routeContent, r)() } else RouteContentHost(routeContent, r)() }
        // Overlays draw above the page in this Box. Mine composes nothing here because the
        // AnimatedVisibility below handles it, which lets it slide out after the overlay changes.
        when (overlay.value) {
            AppOverlay.None -> Unit
            AppOverlay.History -> HistoryOverlayHost(vm, historyReveal, motion, overlay)
            AppOverlay.Mine -> Unit // rises below, animated
            AppOverlay.Camera -> PhotoTranslateScreen(vm, onClose = { overlay.value = AppOverlay.None })
        }
        // The Mine sheet rises over Home and sinks when it closes.
        AnimatedVisibility(
            overlay.value == AppOverlay.Mine,
            enter = slideInVertically(KaMotion.sheetRise(motion)) { it },
            exit = slideOutVertically(KaMotion.page(motion)) { it },
        ) { com.ka1.app.feature.mine.MineSheet(vm, { overlay.value = AppOverlay.None }, { r -> openRoute(r); overlay.value = AppOverlay.None }, enterPip) }
        // Each later child draws over the earlier ones: banner over page and overlays, onboarding
        // over the banner, then the update prompt last.
        RootBanner(vm)
        // Onboarding shows only on Home; on another route the stage is kept, so the walk-through
        // picks up again on return.
        onboardingStage.value?.takeIf { route.value == AppRoute.Home }?.let { stage ->
            OnboardingOverlay(onboardingFlow, stage, onboardingTargets, vm::setCloudMode, advance)
        }
        com.ka1.app.update.UpdatePrompt(requestUpdateInstallPermission)
    }
}

/**
 * A deeper route pushes in from the right and a shallower one (back) uncovers it sliding the page
 * out to the right; a page opened over an overlay rises like a sheet. Reduced motion fades only.
 */
private fun AnimatedContentTransitionScope<AppRoute>.pageTransform(from: NavigationSnapshot, motion: MotionPolicy): ContentTransform {
    // With animations off, every page change in either direction is a crossfade.
    if (!motion.animationsEnabled) return fadeIn(KaMotion.pageFade(motion)) togetherWith fadeOut(KaMotion.pageFade(motion))
    val push = KaMotion.pagePush<IntOffset>(motion)
    return when {
        // Going back, the shallower page slides in from a third of the width to the left while the
        // leaving page slides fully right. The negative z-index keeps the leaving page on top, so
        // it seems to uncover the page below.
        targetState.depth < initialState.depth ->
            (slideInHorizontally(push) { -it / 3 } togetherWith slideOutHorizontally(push) { it }).apply { targetContentZIndex = -1f }
        // When the snapshot being left calls for the sheet style, the new page rises from the
        // bottom edge while the old one fades.
        pageTransitionStyle(from) == PageTransitionStyle.SheetUp ->
            slideInVertically(KaMotion.sheetRise(motion)) { it } togetherWith fadeOut(KaMotion.pageFade(motion))
        else -> slideInHorizontally(push) { it } togetherWith slideOutHorizontally(push) { -it / 3 }
    }
}

/** The picture-in-picture window: the latest dialogue turns only. */
@Composable
private fun PipPage(vm: AppViewModel) {
    val palette = LocalPalette.current
    val turns by vm.turns.collectAsState()
    // Only the last six turns are shown; with fewer turns, all of them are.
    val shown = turns.takeLast(6)
    LazyColumn(Modifier.fillMaxSize().background(palette.bg).padding(8.dp)) {
        // Rows are keyed by each turn's id, so as new turns push older ones out, the remaining
        // rows keep their identity.
        items(shown.size, ItemKeyLookup({ (it as DialogueTurn).id }, shown), ItemContentTypeLookup(NullItemKey(), shown)) { PipContentItem(shown, palette)(this, it) }
    }
}

/** Builds the home shell with every state holder it shares between its areas. */
@Composable
private fun HomePage(
    vm: AppViewModel,
    go: (String) -> Unit,
    withMic: (() -> Unit) -> Unit,
    overlay: MutableState<AppOverlay>,
    enterPip: () -> Unit,
    onboardingStage: MutableState<OnboardingStage?>,
    onboardingTargets: MutableMap<OnboardingTarget, Rect>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Home's holders are remembered inside Home, so leaving for a sub-page drops them, and Home
    // starts fresh when it comes back.
    val shellState = remember { mutableStateOf(HomeShellState()) }
    val cloud = vm.cloudMode.collectAsState()
    val offline by vm.offlineMode.collectAsState()
    val noisy by vm.noisyMode.collectAsState()
    val nativeLanguage = vm.nativeLanguage.collectAsState()
    val foreignLanguage = vm.foreignLanguage.collectAsState()
    val signedIn = vm.user.collectAsState()
    // Home always shows a user; a guest is a blank one.
    val user = remember { derivedStateOf { signedIn.value ?: KaUser(id = "", email = "") } }
    val listenController = vm.listenController
    val sceneShell = remember { KaSceneShellState() }
    val sceneTitle = sceneShell.sceneTitle.collectAsState()
    val sceneIntimacy = sceneShell.intimacy.collectAsState()
    val sceneHasSession = sceneShell.hasSession.collectAsState()
    val stage = onboardingStage.value
    // A Coachmark stage picks the step at its index, and any other or null stage uses the first
    // step. An index past the last step gives LANGUAGE_PAIR; for example, index 1 picks the second
    // entry.
    val step = AndroidOnboardingStep.entries.getOrElse((stage as? OnboardingStage.Coachmark)?.index ?: 0) { AndroidOnboardingStep.LANGUAGE_PAIR }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // HomeShellBoxContent returns a function, which is invoked here with the
        // BoxWithConstraints scope.
        HomeShellBoxContent(
            shellState = shellState,
            processingState = DialogueProcessingState(cloud.value, offline, noisy),
            vm = vm,
            go = go,
            listenController = listenController,
            listenState = listenController.state.collectAsState(),
            scope = scope,
            context = context,
            sceneShell = sceneShell,
            autoPlaySide = vm.autoPlaySide.collectAsState(),
            nativeLanguage = nativeLanguage,
            foreignLanguage = foreignLanguage,
            user = user,
            listenExitTarget = remember { mutableStateOf<HomeMode?>(null) },
            listenExitNotice = remember { mutableStateOf<String?>(null) },
            confirmListenExit = remember { mutableStateOf(false) },
            listenActionNoticeState = remember { mutableStateOf(ListenActionNoticeState()) },
            listenExitSaveGuard = remember { mutableStateOf(ListenExitSaveGuard()) },
            listenPickingSide = remember { mutableStateOf<Int?>(null) },
            sceneTopBar = remember { derivedStateOf { HomeSceneTopBarState(sceneTitle.value, sceneIntimacy.value, sceneHasSession.value) } },
            textState = remember { TextModeState() },
            requestMic = withMic,
            clipboard = LocalClipboardManager.current,
            listenSpeakingId = vm.speakingTag.collectAsState(),
            listenTargetLanguage = nativeLanguage,
            onOpenPhoto = { overlay.value = AppOverlay.Camera },
            onPip = enterPip,
            onboardingStep = step,
            onOnboardingTarget = { target, rect -> if (rect == null) onboardingTargets.remove(target) else onboardingTargets.put(target, rect) },
            cloudMode = cloud,
            listenFarActive = vm.listenFarMic.collectAsState(),
        )(this)
    }
}

/** The latest banner across the top; errors take the danger colour. */
@Composable
private fun RootBanner(vm: AppViewModel) {
    val banner by vm.banner.collectAsState()
    // With no banner nothing is composed, so the full-size box exists only while a banner is set.
    val b = banner ?: return
    val palette = LocalPalette.current
    Box(Modifier.fillMaxSize().statusBarsPadding().padding(12.dp), contentAlignment = Alignment.TopCenter) {
        // Errors use the danger fill with accent-on text; other banners use the glass pill with
        // primary text.
        Text(
            b.text,
            Modifier
                .fillMaxWidth()
                .then(if (b.isError) Modifier.background(palette.danger, KaShape.Pill) else Modifier.glassSurface(KaShape.Pill))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            color = if (b.isError) palette.accentOn else palette.textPrimary,
            fontSize = KaType.sm,
        )
    }
}
