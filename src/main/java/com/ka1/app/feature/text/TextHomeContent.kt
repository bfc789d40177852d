/*
 * Draws the text translation pane and drives its answer echo. The composable collects the view
 * model's flows, keeps a local copy of the input and hands user events to step actions built
 * around the same TextModeState. When the result, polished, pending or translating values change,
 * one effect points the echo at the new answer. It then ticks once per frame until the echo queue
 * is empty, so the answer grows character by character in state.shown. That text is split into
 * lines: the first is the headline with a speak toggle, and while nothing is shown but a
 * translation is underway, a skeleton stands in.
 */
package com.ka1.app.feature.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel

/**
 * The same tag goes to playTranslation and is compared with speakingTag, so the icon turns to stop
 * only when this pane's answer is the one speaking.
 */
private const val TEXT_SPEAK_TAG = "text-answer"

/** While translating: one bar the size of the answer's first line, then a shorter tail. */
private val TranslatingPlan = SkeletonPlan(fullLines = 1, tailRatio = 0.6f, fontSp = KaType.h2.value)

/**
 * The text mode's pane: direction and count, the input field, paste, the echoed answer with its
 * speaking control, and the notice line. The field sends on Enter (ImeAction.Done), so a paste is
 * asked at once.
 */
@Composable
internal fun TextHomeContent(vm: AppViewModel, state: TextModeState, clipboard: ClipboardManager, compact: Boolean) {
    val p = LocalPalette.current
    val native by vm.nativeLanguage.collectAsState()
    val foreign by vm.foreignLanguage.collectAsState()
    val vmInput by vm.textInput.collectAsState()
    val result by vm.textResult.collectAsState()
    val polished by vm.textPolished.collectAsState()
    val pending by vm.textLivePending.collectAsState()
    val translating by vm.translating.collectAsState()
    val refined by vm.textRefined.collectAsState()
    val notice by vm.textNotice.collectAsState()
    val speaking by vm.speakingTag.collectAsState()
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // This starts false, so the paste pill stays disabled until the clipboard check reports text.
    val clipboardHasText = remember { mutableStateOf(false) }
    // The latest frame time, which stays null until the first frame. The step actions read it to
    // time the echo.
    val now = remember { mutableStateOf<Long?>(null) }
    // Reading through derivedStateOf gives the focus handler the current pendingFocusAsk at the
    // moment focus changes.
    val pendingFocusAsk = remember { derivedStateOf { state.pendingFocusAsk } }
    // The field edits a local copy so the cursor never waits for the flow; outside changes (paste,
    // a fresh question) are taken over when they arrive.
    val field = remember { mutableStateOf(vmInput) }
    // The field is overwritten only when it differs. When the flow echoes back text the user just
    // typed, the cursor is left alone.
    LaunchedEffect(vmInput) { if (field.value != vmInput) field.value = vmInput }
    // Keyed on Unit, this runs once while the pane is composed.
    LaunchedEffect(Unit, block = TextHomeContentClipboardCheck(clipboard, clipboardHasText))
    // Keyed on Unit, this is set up once, and its disposal runs when the pane leaves composition.
    DisposableEffect(Unit) { stopSpeakingOnDispose(vm) }
    // A change of language pair re-detects the direction and recounts the input.
    LaunchedEffect(native, foreign) { syncCounts(state, vm, native, foreign) }
    // Any change to these four values cancels a running loop and starts again. A frame is awaited
    // before each step so that now holds a fresh time. Each tick moves at least one queued
    // character, at 12 ms per character, so a 24 ms gap moves two and the loop always reaches an
    // empty queue.
    LaunchedEffect(result, polished, pending, translating) {
        withFrameMillis { now.value = it }
        stepAnswerAction(vm, native, foreign, state, now)()
        while (state.echoQueue.isNotEmpty()) {
            withFrameMillis { now.value = it }
            tickAction(state, vm, native, foreign, now)()
        }
    }
    // Compact layouts tighten both the outer padding and the spacing between sections.
    val gap = if (compact) 8.dp else 14.dp
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = gap), verticalArrangement = Arrangement.spacedBy(gap)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Before the first count sync, from and to are null, and the pair falls back to native
            // and foreign.
            val from = state.from ?: native
            Text("${from.display} → ${(state.to ?: foreign).display}", color = p.textSecondary, fontSize = KaType.sm)
            Spacer(Modifier.weight(1f))
            Text("${state.lastInputLen} 字", color = p.textMuted, fontSize = KaType.xs)
        }
        val onInput = inputChangeAction(state, vm, native, foreign, skipCountSync = false)
        // The local field is updated first, so typing never waits on the flow, and then the input
        // action runs.
        TextField(
            value = field.value,
            onValueChange = { field.value = it; onInput(it) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).focusRequester(state.focusRequester)
                .onFocusChanged(focusChangeAction(vm, native, foreign, state, state.focused, pendingFocusAsk))
                .testTag("text-input"),
            placeholder = { Text(if (state.inFocusAsk) "输入新的内容" else "输入或粘贴要翻译的文字", color = p.textMuted) },
            textStyle = TextStyle(fontSize = KaType.h2, color = p.textPrimary),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                keyboard?.let { focusTextFieldAction(it, focusManager, vm, state, native, foreign, now)() }
            }),
            shape = KaShape.Card,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = p.inputInsetBg, unfocusedContainerColor = p.inputInsetBg,
                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        // The paste pill is disabled and muted while the clipboard is known to hold no text.
        Text(
            "粘贴",
            Modifier.background(p.pillSurface, KaShape.Pill)
                .pressable(
                    enabled = clipboardHasText.value, shape = KaShape.Pill,
                    onClick = pasteAction(clipboard, vm, state, keyboard, focusManager, false, native, foreign, clipboardHasText),
                )
                .padding(horizontal = 14.dp, vertical = 8.dp).testTag("text-paste"),
            color = if (clipboardHasText.value) p.textPrimary else p.textMuted,
            fontSize = KaType.sm,
        )
        // Blank lines are dropped, so the first remaining line is always the headline.
        val lines = state.shown.split('\n').filter { it.isNotBlank() }
        if (lines.isNotEmpty()) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f).testTag("text-answer"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    lines.forEachIndexed { i, line ->
                        Text(line, color = if (i == 0) p.accent else p.textSecondary, fontSize = if (i == 0) KaType.h2 else KaType.body)
                    }
                }
                // Only the first line is spoken, toward state.to, or toward foreign before a sync.
                val isSpeaking = speaking == TEXT_SPEAK_TAG
                Icon(
                    (if (isSpeaking) KaIcon.Close else KaIcon.Speaker).imageVector,
                    if (isSpeaking) "停止朗读" else "朗读译文",
                    Modifier.pressable(feedback = PressFeedback.Circular, onClick = {
                        if (isSpeaking) vm.stopSpeaking() else vm.playTranslation(lines.first(), state.to ?: foreign, TEXT_SPEAK_TAG)
                    }).padding(8.dp).size(22.dp),
                    tint = p.textSecondary,
                )
            }
            // The "精准翻译" label appears only when the view model marks the text as refined, and
            // only under a shown answer.
            if (refined) Text("精准翻译", color = p.textMuted, fontSize = KaType.xs)
        } else if (pending || translating) {
            // The skeleton shows only while no answer lines are shown and a translation is pending
            // or running.
            TranslationSkeleton(TranslatingPlan)
        }
        // The notice takes the danger colour when it is an error, and the secondary colour
        // otherwise.
        notice?.let { Text(it.text, color = if (it.isError) p.danger else p.textSecondary, fontSize = KaType.sm) }
    }
}

/** Placeholder bars for an answer on its way: [plan]'s full lines, then its tail line. */
@Composable
private fun TranslationSkeleton(plan: SkeletonPlan) {
    // Each bar is as tall as the plan's font size converted from sp to dp. TranslatingPlan gives
    // one full-width bar and one bar at 60 percent width.
    val p = LocalPalette.current
    val height = with(LocalDensity.current) { plan.fontSp.sp.toDp() }
    Column(Modifier.fillMaxWidth().semantics { contentDescription = "翻译中" }, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        repeat(plan.fullLines) { Spacer(Modifier.fillMaxWidth().height(height).background(p.pillSurface, KaShape.Pill)) }
        Spacer(Modifier.fillMaxWidth(plan.tailRatio).height(height).background(p.pillSurface, KaShape.Pill))
    }
}
