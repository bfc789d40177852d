package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.core.KaWordMemoKind

/** A memo edit draft; isNew tells a new memo from an edit of an existing one. */
internal data class MemoDraft(
    val id: String,
    val isNew: Boolean,
    val text: String,
    val kind: KaWordMemoKind,
)
