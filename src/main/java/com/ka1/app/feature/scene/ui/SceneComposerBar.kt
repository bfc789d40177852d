/*
 * The composer at the bottom of a scene screen. It keeps the draft in local Compose state seeded
 * from the view model's initial draft. On every recomposition it derives the translate direction,
 * a grapheme count, a points estimate and the primary action from that draft. The draft goes back
 * to the view model when the composable leaves and after a send the view model accepts.
 * onPrimaryAction carries out one of the three actions the policy can choose: send, paste or
 * cancel.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneDirectionPolicy
import com.ka1.app.feature.scene.core.KaSceneGraphemes
import com.ka1.app.feature.scene.core.KaSceneInputLimitPolicy
import com.ka1.app.feature.scene.core.KaScenePointsEstimator
import com.ka1.app.feature.scene.core.KaScenePrimaryActionPolicy
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** The primary button: send the draft, paste the clipboard into an empty draft, or cancel the running turn. */
internal fun onPrimaryAction(
    action: KaScenePrimaryActionPolicy.Action,
    viewModel: KaSceneViewModel,
    clipboardManager: ClipboardManager,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    state: MutableState<*>,
) {
    // The state arrives without its type and is treated as the String draft, so callers must pass
    // the draft's own state.
    @Suppress("UNCHECKED_CAST")
    val draft = state as MutableState<String>
    when (action) {
        // The draft is cleared only when send returns true, so a refused send keeps the text for
        // editing. Clearing the persisted draft as well keeps a reopened screen from restoring
        // text that was already sent.
        KaScenePrimaryActionPolicy.Action.Translate -> if (viewModel.send(draft.value)) {
            draft.value = ""
            viewModel.persistDraft("")
            focusManager.clearFocus()
        }
        KaScenePrimaryActionPolicy.Action.Paste -> {
            // Paste replaces the whole draft rather than inserting at the cursor, and a clipboard
            // without text yields an empty string.
            draft.value = clipboardManager.getText()?.text.orEmpty()
            // requestFocus throws when the requester is not attached to a composed node, so a
            // failure here only skips focusing.
            runCatching { focusRequester.requestFocus() }
        }
        KaScenePrimaryActionPolicy.Action.Cancel -> viewModel.cancel()
    }
}

/** Direction pill, counter and estimate over the input row (text, voice, primary action). */
@Composable
internal fun SceneComposerBar(vm: KaSceneViewModel) {
    val p = LocalPalette.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // Keyed on the view model, so a new view model starts from its own initialDraft. Typed text
    // lives only here until it is persisted.
    val draft = remember(vm) { mutableStateOf(vm.initialDraft) }
    // Reads the draft's value at dispose time, so leaving the screen saves whatever is unsent at
    // that moment.
    DisposableEffect(vm) { onDispose { vm.persistDraft(draft.value) } }
    val session by vm.session.collectAsState()
    val manual by vm.manualDirection.collectAsState()
    val turns by vm.turns.collectAsState()
    // Any running main result counts, and this value feeds the action policy below.
    val running = turns.any { it.main.isRunning }
    // Recomputed on every keystroke from the draft and both languages, with the manual choice
    // passed in.
    val direction = KaSceneDirectionPolicy.resolve(draft.value, session.myLang, session.peerLang, manual)
    // Counts graphemes, so a combined sequence such as an emoji counts once for both the counter
    // and the limit check.
    val chars = KaSceneGraphemes.count(draft.value)
    val action = KaScenePrimaryActionPolicy.action(running, clipboard.hasText(), draft.value.isEmpty(), false)
    // Remembered without a key, so one dictation object lives for as long as this composable stays
    // composed.
    val dictation = remember { SceneDictation(context) }
    DisposableEffect(dictation) { SceneComposerBarVoiceDispose(dictation) }
    Column(Modifier.fillMaxWidth().background(p.homeBottomBg).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            val understand = direction.direction == KaSceneTranslateDirection.Understand
            // The pill shows the resolved direction and whether it was picked automatically.
            // Tapping it pins the flipped direction as a manual choice.
            SceneButton(
                KaSceneText.t(if (understand) "scene.direction.understand" else "scene.direction.compose") + " · " +
                    KaSceneText.t(if (direction.isAutomatic) "scene.direction.auto" else "scene.direction.manual"),
                filled = false,
            ) { vm.manualDirection.value = KaSceneDirectionPolicy.flipped(direction.direction) }
            // This button appears only while a direction is pinned, and setting null hands the
            // choice back to automatic resolution.
            if (manual != null) {
                SceneButton(KaSceneText.t("scene.direction.auto"), filled = false) { vm.manualDirection.value = null }
            }
            // No estimate while the server does not bill scenes.
            if (chars > 0 && KaSceneFeature.latestConfig?.billingEnabled != false) {
                // A missing config counts as billing on, since only an explicit false hides the
                // estimate.
                Text(
                    KaSceneText.t("scene.balance.estimate", KaScenePointsEstimator.estimatePoints(direction.direction, draft.value).toString()),
                    color = p.textMuted, fontSize = KaType.xs,
                )
            }
            if (KaSceneInputLimitPolicy.shouldShowCounter(chars)) {
                // The shown limit prefers the server's maxInputChars. The over-limit colour comes
                // from the policy's own check of chars.
                val limit = KaSceneFeature.latestConfig?.maxInputChars ?: KaSceneInputLimitPolicy.maxInputCharacters
                val over = KaSceneInputLimitPolicy.isOverLimit(chars)
                Text(KaSceneText.t("scene.input.counter", chars.toString(), limit.toString()), color = if (over) p.danger else p.warning, fontSize = KaType.xs)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Edits update only the local draft, and nothing is persisted per keystroke.
            TextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                placeholder = { Text(KaSceneText.t("scene.input.placeholder"), fontSize = KaType.sm) },
                maxLines = 5,
            )
            if (dictation.isAvailable) {
                SceneButton(KaSceneText.t(if (dictation.isRecording) "scene.input.voice.stop" else "scene.input.voice"), filled = false) {
                    if (dictation.isRecording) dictation.stop()
                    else {
                        // Dictation listens in the source language for the resolved direction, so
                        // the spoken language follows the pill.
                        val lang = KaSceneDirectionPolicy.sourceLanguage(direction.direction, session.myLang, session.peerLang)
                        // Each recognition result replaces the whole draft rather than appending
                        // to it.
                        dictation.start(lang.bcp47) { draft.value = it }
                    }
                }
            }
            // The label is taken from the same action value that the click handler receives, so
            // the button's text and its behaviour stay in step.
            val label = when (action) {
                KaScenePrimaryActionPolicy.Action.Translate -> "scene.action.translate"
                KaScenePrimaryActionPolicy.Action.Paste -> "scene.action.paste"
                KaScenePrimaryActionPolicy.Action.Cancel -> "scene.action.cancel"
            }
            SceneButton(
                KaSceneText.t(label),
                onClick = SceneComposerPrimaryActionClick(action, vm, clipboard, focusRequester, focusManager, draft),
            )
        }
    }
}
