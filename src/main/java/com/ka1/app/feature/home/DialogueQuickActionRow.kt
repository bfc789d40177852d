package com.ka1.app.feature.home

/** One quick action under the dialogue transcript: a label and what a tap does. */
internal data class DialogueQuickActionRow(
    val label: String,
    val onClick: () -> Unit,
)
