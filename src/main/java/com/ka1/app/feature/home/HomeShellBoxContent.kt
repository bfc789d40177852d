/*
 * Builds the home screen inside a BoxWithConstraints. It is constructed once with its holders and
 * then invoked as a composable with the box scope. Each composition measures the box, resolves a
 * layout from the size and font scale, and builds new top, pane and bottom content objects for
 * HomeScaffold. The mode is read from shellState during composition, so a mode change written from
 * any area recomposes the scaffold with the new mode.
 */
package com.ka1.app.feature.home

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalDensity
import com.ka1.app.asr.KaFarMicDirection
import com.ka1.app.auth.KaUser
import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import com.ka1.app.feature.onboarding.OnboardingTarget
import com.ka1.app.feature.scene.ui.KaSceneShellState
import com.ka1.app.feature.text.TextModeState
import com.ka1.app.ui.screens.AndroidOnboardingStep
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/**
 * Holds every state holder and callback the home shell needs and fans them out to the top, pane
 * and bottom content. Each of the three gets the same holder instances, so a write made through
 * one area is seen by the others.
 */
internal class HomeShellBoxContent(
    private val shellState: MutableState<HomeShellState>,
    private val processingState: DialogueProcessingState,
    private val vm: AppViewModel,
    private val go: (String) -> Unit,
    private val listenController: ListenSessionController,
    private val listenState: State<ListenUiState>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val sceneShell: KaSceneShellState,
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
    private val textState: TextModeState,
    private val requestMic: (() -> Unit) -> Unit,
    private val clipboard: ClipboardManager,
    private val listenSpeakingId: State<String?>,
    private val listenTargetLanguage: State<Lang>,
    private val onOpenPhoto: () -> Unit,
    private val onPip: () -> Unit,
    private val onboardingStep: AndroidOnboardingStep,
    private val onOnboardingTarget: (OnboardingTarget, Rect?) -> Unit,
    private val cloudMode: State<Boolean>,
    private val listenFarActive: State<KaFarMicDirection?>,
) {
    // This function is composable and reads the box size, the density and shellState. When any of
    // these changes, the layout and all three content objects are rebuilt.
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // The density's fontScale is the system text-size multiplier, for example 1.3 when the
        // user has enlarged text. It is passed into the layout choice together with the size.
        val density = LocalDensity.current
        // maxWidth and maxHeight are Dp values, and .value gives their dp number rounded to the
        // nearest whole dp, so 359.6 becomes 360. An unbounded side is Dp.Infinity, which rounds
        // to Int.MAX_VALUE.
        val layout = resolveHomeLayout(
            widthDp = boxScope.maxWidth.value.roundToInt(),
            heightDp = boxScope.maxHeight.value.roundToInt(),
            fontScale = density.fontScale,
        )
        // The one resolved layout goes both to the scaffold and to the pane content, so they agree
        // on the arrangement chosen for this size. Only the top and bottom areas receive
        // listenState. The pane receives listenSpeakingId and listenTargetLanguage instead.
        HomeScaffold(
            mode = shellState.value.mode,
            layout = layout,
            topContent = HomeShellTopContent(
                processingState, vm, go, listenController, listenState, scope,
                context, sceneShell, shellState, autoPlaySide, nativeLanguage, foreignLanguage,
                user, listenExitTarget, listenExitNotice, confirmListenExit,
                listenActionNoticeState, listenExitSaveGuard, listenPickingSide, sceneTopBar,
            ),
            paneContent = HomeShellPaneContent(
                vm, layout, textState, requestMic, listenController, clipboard,
                listenSpeakingId, listenTargetLanguage, sceneShell, go,
                shellState, listenExitTarget, listenExitNotice, confirmListenExit,
                listenActionNoticeState, listenExitSaveGuard,
            ),
            bottomContent = HomeShellBottomContent(
                vm, go, requestMic, listenController, onOpenPhoto, onPip,
                onboardingStep, onOnboardingTarget, textState, listenState,
                nativeLanguage, foreignLanguage, cloudMode, shellState,
                listenExitTarget, listenExitNotice, confirmListenExit,
                listenActionNoticeState, listenExitSaveGuard,
                listenFarActive,
            ),
        )
    }
}
