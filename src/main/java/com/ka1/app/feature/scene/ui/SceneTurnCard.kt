/*
 * Renders one translated turn as a card and routes the card's buttons to the view model.
 * SceneTurnCard reads the turn's understanding or composition result, its three task states (main,
 * detail, verify) and its flags, and draws only the parts that are present. Errors from any task
 * appear through SceneErrorRow. Retry, fallback and dismiss are handled here against the turn's
 * id, and every other action goes to the caller's external handler. Copying passes through
 * SceneTurnCardCopyClick into sceneTurnCardAction, which checks the session and the copy gate
 * before it writes to the clipboard.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneSide
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneTurn
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneCopyGatePolicy
import com.ka1.app.feature.scene.core.KaSceneErrorAction
import com.ka1.app.feature.scene.core.KaSceneErrorPresentation
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.feature.scene.title
import com.ka1.app.feature.scene.titleKey
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** Copies a finished turn's text; a turn still streaming (or refused without fallback) only explains why not. */
internal fun sceneTurnCardAction(
    enabled: Boolean,
    model: KaSceneViewModel,
    clipboard: ClipboardManager,
    sessionId: String,
    turn: KaSceneTurn,
    text: String,
) {
    // A click captured under a different session id than the model's current one does nothing, not
    // even a toast.
    if (sessionId != model.sessionID) return
    // enabled carries the copy gate that the card computed; when it is false, only the locked
    // toast is shown.
    if (!enabled) {
        model.toast(KaSceneText.t("scene.toast.copy_locked"))
        return
    }
    // The clipboard is written first, and the confirmation toast follows.
    clipboard.setText(AnnotatedString(text))
    model.toast(KaSceneText.t("scene.toast.copied"))
}

/** One turn: the source, the streamed headline (meaning or translation), its notes, detail and actions. */
@Composable
internal fun SceneTurnCard(
    turn: KaSceneTurn,
    vm: KaSceneViewModel,
    enabled: Boolean,
    selected: Boolean,
    clipboard: ClipboardManager,
    sessionId: String,
    external: (KaSceneErrorAction) -> Unit,
) {
    val p = LocalPalette.current
    // Understand turns get the "meaning" label and have no edit or verify buttons; all other
    // directions are treated as translations.
    val understand = turn.direction == KaSceneTranslateDirection.Understand
    val u = turn.understanding
    val c = turn.composition
    val headline = turn.headlineText
    // A turn on the user's own side is indented 32 dp from the start, and the other side 32 dp
    // from the end, so the two sides sit on opposite edges.
    val mine = turn.side == KaSceneSide.Mine
    Column(
        Modifier.fillMaxWidth().padding(start = if (mine) 32.dp else 0.dp, end = if (mine) 0.dp else 32.dp)
            .background(p.cardSurface, KaShape.Tile)
            .then(if (selected) Modifier.border(1.dp, p.accent, KaShape.Tile) else Modifier)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(turn.sourceText, color = p.textSecondary, fontSize = KaType.sm)
        Text(KaSceneText.t(if (understand) "scene.result.meaning" else "scene.result.translation"), color = p.textMuted, fontSize = KaType.xs)
        // The draft is keyed on the turn id and isEditing. Entering or leaving edit mode reseeds
        // it from the current headline, while typing keeps the draft across recompositions.
        val edit = remember(turn.id, turn.isEditing) { mutableStateOf(headline) }
        // The streaming placeholder shows only while main runs and nothing has arrived yet. After
        // the first text, the growing headline is shown instead.
        if (headline.isEmpty() && turn.main.isRunning) {
            Text(KaSceneText.t("scene.result.streaming"), color = p.textMuted, fontSize = KaType.body)
        } else if (turn.isEditing) {
            Text(KaSceneText.t("scene.result.editing"), color = p.warning, fontSize = KaType.xs)
            TextField(edit.value, { edit.value = it }, Modifier.fillMaxWidth())
        } else {
            Text(headline, color = p.textPrimary, fontSize = KaType.body)
        }
        // The tone line joins the tone's label with the localized intensity word and its value.
        u?.tone?.let { Text("${it.label} · ${KaSceneText.t("scene.tone.intensity")} ${it.intensity}", color = p.textMuted, fontSize = KaType.xs) }
        u?.alert?.let { Labeled("scene.result.alert", it) }
        c?.note?.let { Labeled("scene.result.note", it) }
        // The check is against true, so a missing composition or a false flag shows nothing.
        if (c?.isBasicFallback == true) Text(KaSceneText.t("scene.result.basic_fallback"), color = p.textMuted, fontSize = KaType.xs)
        c?.backTranslation?.let { Labeled("scene.result.back_translation", it) }
        turn.needContextQuestion?.let { Text(it, color = p.warning, fontSize = KaType.sm) }
        // Each slang match shows its matched form followed by the entry's gloss for "zh".
        turn.slangMatches.forEach { m ->
            Labeled("scene.result.slang", "${m.matchedForm} — ${m.entry.localizedGloss("zh")}")
        }
        turn.bracketLaugh?.let { Labeled("scene.result.bracket_laugh", KaSceneText.t("scene.result.bracket_laugh_detail")) }
        if (turn.memoConflicts.isNotEmpty()) {
            // Conflicting memo terms are joined with the ideographic comma into one labeled line.
            Labeled("scene.result.conflict", turn.memoConflicts.joinToString("、") { it.matchedTerm })
        }
        // The suggestion's tier title is shown with apply and dismiss buttons; both call the view
        // model with this turn's id.
        turn.intimacySuggestion?.let { s ->
            Labeled("scene.result.intimacy_suggestion", KaSceneText.t(s.resolved.tier.titleKey))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SceneButton(KaSceneText.t("scene.result.intimacy_suggestion_apply")) { vm.applyIntimacySuggestion(turn.id) }
                SceneButton(KaSceneText.t("scene.result.suggestion_dismiss"), filled = false) { vm.dismissSuggestion(turn.id) }
            }
        }
        // Literal, subtext, culture, risk, the softer and firmer variants and the breakdown appear
        // only while the detail is expanded.
        if (turn.isDetailExpanded) {
            u?.literal?.let { Labeled("scene.result.literal", it) }
            u?.subtext?.let { Labeled("scene.result.subtext", it) }
            u?.culture?.let { Labeled("scene.result.culture", it) }
            c?.risk?.let { Labeled("scene.result.risk", it) }
            c?.softer?.let { Labeled("scene.result.softer", it) }
            c?.firmer?.let { Labeled("scene.result.firmer", it) }
            // A non-null understanding breakdown wins even if it is empty. The composition's
            // breakdown is used only when that one is null. For example, with u null and
            // c.breakdown = [x], the list is [x]. Each item becomes one line in the form
            // "term：note".
            val breakdown = u?.breakdown ?: c?.breakdown.orEmpty()
            if (breakdown.isNotEmpty()) {
                Labeled("scene.result.breakdown", breakdown.joinToString("\n") { "${it.term}：${it.note}" })
            }
        }
        // This loading line stands apart from the main streaming placeholder; it shows while the
        // detail task runs.
        if (turn.detail.isRunning) Text(KaSceneText.t("scene.result.detail_loading"), color = p.textMuted, fontSize = KaType.xs)
        // Only one error row is shown: the first non-silent error, taken in the order main,
        // detail, verify. With a silent main error and a detail error, the detail error is shown.
        listOf(turn.main.error, turn.detail.error, turn.verify.error).firstOrNull { it != null && !it.isSilent }?.let { e ->
            SceneErrorRow(e) { a ->
                when (a) {
                    // Both retry kinds call the same retry. Any action not listed here goes to
                    // external.
                    KaSceneErrorAction.Retry, KaSceneErrorAction.RetryRebilled -> vm.retry(turn.id)
                    KaSceneErrorAction.AcceptFallback -> vm.acceptFallback(turn.id)
                    KaSceneErrorAction.Dismiss -> vm.dismissError(turn.id)
                    else -> external(a)
                }
            }
        }
        // Points spent on the main task are shown only when the turn reports them.
        turn.main.spentPoints?.let { Text(KaSceneText.t("scene.balance.turn_spent", it.toString()), color = p.textMuted, fontSize = KaType.xs) }
        // The action row appears only after main has finished with a non-empty headline.
        if (!turn.main.isRunning && headline.isNotEmpty()) {
            // The gate weighs the main stream state together with the main error's own allowsCopy,
            // which is null when there is no error. Its result sets both the button label and the
            // click behaviour.
            val copyAllowed = KaSceneCopyGatePolicy.allowsCopy(turn.main.streamState, true, turn.main.error?.allowsCopy)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                SceneButton(
                    KaSceneText.t(if (copyAllowed) "scene.action.copy" else "scene.action.copy_locked"),
                    filled = false,
                    onClick = SceneTurnCardCopyClick(copyAllowed, vm, clipboard, sessionId, turn, headline),
                )
                // The toggle shows when there is raw output or a detail error to reveal, and also
                // while the detail is expanded, so it can always be collapsed.
                if (turn.rawOutput != null || turn.detail.error != null || turn.isDetailExpanded) {
                    SceneButton(
                        KaSceneText.t(if (turn.isDetailExpanded) "scene.result.collapse" else "scene.result.expand"),
                        filled = false, enabled = enabled,
                    ) { vm.toggleDetail(turn.id) }
                }
                if (!understand) {
                    // Outside edit mode, takeIf passes null, which asks to start editing. In edit
                    // mode, it passes the draft text with "done".
                    SceneButton(KaSceneText.t(if (turn.isEditing) "scene.action.done" else "scene.action.edit"), filled = false) {
                        vm.editTranslation(turn.id, edit.value.takeIf { turn.isEditing })
                    }
                }
                if (!understand && c?.backTranslation == null) {
                    // Verify is offered only for translations that have no back translation yet.
                    // It is disabled while a verify runs or when the card is disabled.
                    SceneButton(KaSceneText.t("scene.action.verify"), filled = false, enabled = enabled && !turn.verify.isRunning) { vm.verify(turn.id) }
                }
            }
            // Only a detail the reply lacks is asked for, and charged, on expanding.
            if (turn.rawOutput != null && !turn.hasDetailContent && !turn.detail.hasStarted && KaSceneFeature.latestConfig?.billingEnabled != false) {
                // A missing config counts as billing on; only an explicit false hides this notice.
                // The notice also needs raw output, no detail content yet and a detail task that
                // has not started.
                Text(KaSceneText.t("scene.result.detail_billing"), color = p.textMuted, fontSize = KaType.xs)
            }
        }
    }
}

/**
 * Every optional section uses this muted title line over primary text, so all sections share one
 * look.
 */
@Composable
private fun Labeled(key: String, text: String) {
    val p = LocalPalette.current
    Column {
        Text(KaSceneText.t(key), color = p.textMuted, fontSize = KaType.xs)
        Text(text, color = p.textPrimary, fontSize = KaType.sm)
    }
}

/** An error row from KaSceneErrorPolicy: title, message, support code and its actions. */
@Composable
internal fun SceneErrorRow(e: KaSceneErrorPresentation, onAction: (KaSceneErrorAction) -> Unit) {
    // The primary action comes before the secondary. An action whose title is null gets no button,
    // and each remaining action becomes a title paired with a callback to onAction.
    SceneErrorBlock(
        KaSceneText.t(e.titleKey),
        KaSceneText.t(e.messageKey, *e.messageArguments.toTypedArray()),
        e.supportCode,
        listOfNotNull(e.primaryAction, e.secondaryAction).mapNotNull { a -> a.title?.let { it to { onAction(a) } } },
    )
}
