/*
 * Chooses the label and colour slot shown for a transcript turn.
 */
@file:JvmName("DialogueTranscriptAttributionKt")

package com.ka1.app.feature.home

import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Lang
import kotlin.ranges.coerceIn

internal fun dialogueTranscriptAttribution(
    turn: DialogueTurn,
    nativeLanguage: Lang,
): DialogueTranscriptAttribution {
    // A recognition note overrides everything else and uses slot 0.
    turn.recognitionNote?.let { note ->
        return DialogueTranscriptAttribution(label = note, colorIndex = 0)
    }
    // Speaker numbers are clamped to 1..5 and reused as the slot, so 7 gives 说话人5. With no number,
    // a non-native speaker gets slot 2 and a native speaker gets slot 1.
    val speakerId = turn.speakerNo?.coerceIn(1, 5)
    return DialogueTranscriptAttribution(
        label = speakerId?.let { "说话人$it" } ?: turn.speaker.display,
        colorIndex = speakerId ?: if (turn.speaker != nativeLanguage) 2 else 1,
    )
}
