package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.core.KaWordMemoKind

/** 메모 편집 draft — 신규 생성(isNew)인지 기존 편집인지 구분. */
internal data class MemoDraft(
    val id: String,
    val isNew: Boolean,
    val text: String,
    val kind: KaWordMemoKind,
)
