/*
 * Turns decoded server result fields into understanding and composition models, and converts turns
 * to stored messages and back. A stored message keeps the raw main and detail outputs. turn
 * decodes them again with fields and lays the detail over the main result with withDetail, while
 * message folds the stage states into isComplete and a single point total. The view model calls
 * the same withDetail when a live detail arrives, so a reloaded turn and a live one merge the same
 * way.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaSceneMessage
import com.ka1.app.feature.scene.core.KaSceneResultFields
import com.ka1.app.feature.scene.core.KaSceneStreamState
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import java.time.Instant
import org.json.JSONObject

// Server result fields → domain models; two-way mapping between turns and stored messages.
object KaSceneTurnMapping {
    /**
     * A missing meaning becomes an empty string; every other field stays nullable.
     */
    fun understanding(f: KaSceneResultFields) = KaSceneUnderstanding(
        meaning = f.meaning.orEmpty(),
        tone = f.tone?.let { KaSceneTone(it.label, it.intensity) },
        alert = f.alert,
        literal = f.literal,
        subtext = f.subtext,
        breakdown = breakdown(f),
        culture = f.culture,
        needContext = f.needContext,
    )

    /**
     * A missing translation becomes an empty string, so a turn never has a null headline.
     */
    fun composition(f: KaSceneResultFields) = KaSceneComposition(
        translation = f.translation.orEmpty(),
        note = f.note,
        conflicts = f.conflicts,
        intimacySuggestion = f.intimacySuggestion,
        tagSuggestion = f.tagSuggestion,
        breakdown = breakdown(f),
        risk = f.risk,
        softer = f.softer,
        firmer = f.firmer,
        needContext = f.needContext,
    )

    /** Ids follow list order, so a breakdown decoded twice gets the same ids. */
    private fun breakdown(f: KaSceneResultFields) =
        f.breakdown.mapIndexed { i, b -> KaSceneBreakdownEntry("b$i", b.term, b.kind, b.note) }

    /** A detail (explain) result only fills the detail fields, keeping the headline already shown. */
    fun withDetail(u: KaSceneUnderstanding, d: KaSceneUnderstanding) = u.copy(
        literal = d.literal ?: u.literal,
        subtext = d.subtext ?: u.subtext,
        culture = d.culture ?: u.culture,
        breakdown = d.breakdown.ifEmpty { u.breakdown },
    )

    /**
     * Only risk, softer, firmer and breakdown come from the detail. Translation, note and hand
     * edits stay. A null or empty detail value keeps the old one.
     */
    fun withDetail(c: KaSceneComposition, d: KaSceneComposition) = c.copy(
        risk = d.risk ?: c.risk,
        softer = d.softer ?: c.softer,
        firmer = d.firmer ?: c.firmer,
        breakdown = d.breakdown.ifEmpty { c.breakdown },
    )

    /**
     * Null for a null raw string, invalid JSON, or a decode that throws; callers treat all three
     * alike.
     */
    fun fields(raw: String?): KaSceneResultFields? =
        raw?.let { runCatching { KaSceneResultFields.decode(JSONObject(it)) }.getOrNull() }

    /** Points of all three stages go to the message; emotion is not kept per turn. */
    fun message(turn: KaSceneTurn, createdAt: Instant): KaSceneMessage = KaSceneMessage(
        id = turn.id,
        direction = turn.direction,
        sourceText = turn.sourceText,
        resultText = turn.headlineText.ifEmpty { null },
        note = turn.composition?.note,
        isComplete = turn.main.streamState == KaSceneStreamState.Finished,
        pointsSpent = listOf(turn.main, turn.detail, turn.verify).sumOf { it.spentPoints ?: 0 },
        rawOutput = turn.rawOutput,
        detailRaw = turn.detailRaw,
        contextOnly = turn.contextOnly.takeIf { it },
        createdAt = createdAt,
    )

    /** Rebuilds the result from the stored raw output, falling back to the stored headline text. */
    fun turn(m: KaSceneMessage): KaSceneTurn {
        val main = fields(m.rawOutput)
        val detail = fields(m.detailRaw)
        // A message with text but no completion (for example an interrupted stream) comes back as
        // Partial; with neither it is NotStarted.
        val state = when {
            m.isComplete -> KaSceneStreamState.Finished
            m.resultText != null -> KaSceneStreamState.Partial
            else -> KaSceneStreamState.NotStarted
        }
        val compose = m.direction == KaSceneTranslateDirection.Compose
        // Each turn holds only the model for its direction. When the raw output cannot be decoded,
        // the stored headline text stands in for it.
        var u = if (compose) null else main?.let(::understanding) ?: KaSceneUnderstanding(meaning = m.resultText.orEmpty())
        var c = if (!compose) null else main?.let(::composition) ?: KaSceneComposition(translation = m.resultText.orEmpty(), note = m.note)
        // A stored text other than the reply's is my hand edit.
        c = c?.let { if (m.resultText != null && m.resultText != it.translation) it.copy(editedTranslation = m.resultText) else it }
        // The detail is applied after the edit check, so it never touches editedTranslation.
        if (detail != null) {
            u = u?.let { withDetail(it, understanding(detail)) }
            c = c?.let { withDetail(it, composition(detail)) }
        }
        // Context-only messages drop their understanding. All points return on the main stage:
        // main 3, detail 2 and verify 1 are stored as 6 and reload as main spentPoints 6, while 0
        // becomes null. Detail is Finished only when its raw output decodes, and verify starts
        // fresh.
        return KaSceneTurn(
            id = m.id,
            side = if (compose) KaSceneSide.Mine else KaSceneSide.Peer,
            direction = m.direction,
            sourceText = m.sourceText,
            contextOnly = m.contextOnly == true,
            understanding = u?.takeIf { m.contextOnly != true },
            composition = c,
            main = KaSceneStageState(streamState = state, spentPoints = m.pointsSpent.takeIf { it > 0 }),
            detail = KaSceneStageState(streamState = if (detail != null) KaSceneStreamState.Finished else KaSceneStreamState.NotStarted),
            rawOutput = m.rawOutput,
            detailRaw = m.detailRaw,
        )
    }
}
