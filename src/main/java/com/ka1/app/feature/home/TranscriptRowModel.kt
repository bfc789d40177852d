/*
 * Pairs a dialogue turn with its list key and current flag.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.DialogueTurn

internal class TranscriptRowModel(
    val key: Any,
    val turn: DialogueTurn,
    val current: Boolean,
)
