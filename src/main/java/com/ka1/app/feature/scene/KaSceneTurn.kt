/*
 * Holds one translated turn in a scene: the source text, which side spoke it, its direction, and
 * the staged results for it. The direction chooses whether the understanding or the composition
 * result feeds the derived headline and detail flag, so the other result is ignored by those
 * getters. Stage states default to fresh instances and the match lists default to empty.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaBracketLaugh
import com.ka1.app.feature.scene.core.KaIntimacySuggestion
import com.ka1.app.feature.scene.core.KaRuSlangMatch
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.feature.scene.core.KaWordMemoHit

data class KaSceneTurn(
    val id: String,
    val side: KaSceneSide,
    val direction: KaSceneTranslateDirection,
    val sourceText: String,
    val contextOnly: Boolean = false,
    val needContextQuestion: String? = null,
    val understanding: KaSceneUnderstanding? = null,
    val composition: KaSceneComposition? = null,
    val main: KaSceneStageState = KaSceneStageState(),
    val detail: KaSceneStageState = KaSceneStageState(),
    val verify: KaSceneStageState = KaSceneStageState(),
    val rawOutput: String? = null,
    val detailRaw: String? = null,
    val isDetailExpanded: Boolean = false,
    val isEditing: Boolean = false,
    val slangMatches: List<KaRuSlangMatch> = emptyList(),
    val bracketLaugh: KaBracketLaugh? = null,
    val memoConflicts: List<KaWordMemoHit> = emptyList(),
    val intimacySuggestion: KaIntimacySuggestion? = null,
) {
    val headlineText: String
        get() = when (direction) {
            // Understand turns show the meaning, and an empty string while understanding is still
            // null.
            KaSceneTranslateDirection.Understand -> understanding?.meaning.orEmpty()
            // Compose turns show the composition's effectiveTranslation, and an empty string when
            // composition is null.
            KaSceneTranslateDirection.Compose -> composition?.effectiveTranslation.orEmpty()
        }

    val hasDetailContent: Boolean
        get() = when (direction) {
            // Comparing with true turns a null understanding into false rather than null.
            KaSceneTranslateDirection.Understand -> understanding?.hasDetail == true
            KaSceneTranslateDirection.Compose -> composition?.hasDetail == true
        }
}
