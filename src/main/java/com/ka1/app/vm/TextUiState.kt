package com.ka1.app.vm

/**
 * What the text pane's answer echo reads: the on-device answer while more is coming, whether a
 * translation is still running, and the settled lines (literal, then the natural rendering when it
 * differs).
 */
data class TextUiState(
    val pendingAnswerSentence: String,
    val isGenerating: Boolean,
    val finalizedAnswerLines: List<String>,
)
